/*
 * Shows contacts in a two-line list, passing each contact's display name and date to the shared
 * row builder so these rows look like the search results.
 */
package helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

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
        // The row builder fills convertView when one is given.
        Contact contact = getItem(position);
        return NameDayListAdapter.row(getContext(), convertView, parent, contact.displayName, contact.day, contact.month);
    }
}
