package helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.zalronex.asuma.namedays.Contact;

import java.util.ArrayList;

/**
 * Contacts with a name day: a row per contact with the date of that name day.
 */
public class ContactsAdapter extends ArrayAdapter<Contact> {

    public ContactsAdapter(Context context, ArrayList<Contact> contacts) {
        super(context, android.R.layout.simple_list_item_2, contacts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        Contact contact = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(contact.displayName);
        ((TextView) row.findViewById(android.R.id.text2)).setText(String.format("%02d.%02d.", contact.day, contact.month));
        return row;
    }
}
