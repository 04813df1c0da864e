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
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        NameDay nameDay = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(nameDay.name);
        ((TextView) row.findViewById(android.R.id.text2)).setText(String.format("%02d.%02d.", nameDay.day, nameDay.month));
        return row;
    }
}
