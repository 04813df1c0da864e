/*
 * Backs a list of NameDay items; getView here and ContactsAdapter both fill their rows through the
 * static row builder.
 */
package helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import common.NameDay;

/**
 * Search results: a row per name with its name day.
 */
public class NameDayListAdapter extends ArrayAdapter<NameDay> {

    public NameDayListAdapter(Context context, ArrayList<NameDay> names) {
        super(context, android.R.layout.simple_list_item_2, names);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NameDay nameDay = getItem(position);
        return row(getContext(), convertView, parent, nameDay.name, nameDay.day, nameDay.month);
    }

    /**
     * A two-line row: the name, then the date as dd.mm.
     */
    static View row(Context context, View convertView, ViewGroup parent, String name, int day, int month) {
        // A recycled view is filled again rather than inflated, and both lines are rewritten every
        // time. The date is day first with zero padding and a trailing dot, so day 2 of month 1
        // reads "02.01.".
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(name);
        ((TextView) row.findViewById(android.R.id.text2)).setText(String.format("%02d.%02d.", day, month));
        return row;
    }
}
