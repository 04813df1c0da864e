/*
 * Lets the user pick which of today's name-day contacts to text, then hands the chosen numbers to
 * a messaging app. onCreate matches today's namedays against contacts, keeps those with a
 * non-empty phone, and lists them with a checkbox each through ContactAdapter. The checkboxes
 * write straight into each Contact's matched flag. sendit reads that flag to build one smsto
 * address list, with the message body taken from the edit box, which starts with the saved
 * notification_sms_body text.
 */
package org.zalronex.asuma.namedays;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import common.AppPrefs;

public class SendSMSActivity extends Activity {

    /**
     * Raw lists of Contact objects. The adapter keeps its own list, but it holds the same Contact
     * instances, so a tick in the list is also seen through contactsWithPhone.
     */
    public ArrayList contactsWithPhone;
    public ArrayList allContacts;//all present on this day
    public EditText messageText;
    public ContactAdapter contactAdapter;
    public TextView noContactsView;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms);

        ListView lv = findViewById(R.id.listView);
        messageText=findViewById(R.id.editText);
        noContactsView=findViewById(R.id.noContactsWithPhone);


        AppPrefs appPrefs=new AppPrefs(this);

        messageText.setText(appPrefs.getPreferences().getString("notification_sms_body",""));

        contactsWithPhone=new ArrayList<Contact>();

        lv.setItemsCanFocus(true);

        NamedaysRepository namedaysRepository=new NamedaysRepository(this);
        allContacts=namedaysRepository.matchContacts(namedaysRepository.getTodayNamedays());
        // A null result is treated as no matches, leaving the list empty and the no-contacts
        // notice visible.
        if(allContacts!=null)
        for(Object o : allContacts)
        {
            String p=((Contact)o).phone;
            if(p!=null&&!p.isEmpty())
                contactsWithPhone.add(o);
        }
        contactAdapter = new ContactAdapter(this,R.layout.contact_sms, contactsWithPhone);
        lv.setAdapter(contactAdapter);
        if(contactsWithPhone.size()==0)
            noContactsView.setVisibility(View.VISIBLE);
        lv.requestFocus();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so no menu entries appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Finishes without sending when nothing is listed or nothing is ticked. Otherwise it joins the
     * ticked numbers, each followed by a semicolon: two ticked phones p1 and p2 give smsto:p1;p2;.
     * It then starts whichever app handles ACTION_SENDTO for that URI and closes.
     */
    public void sendit(View view)
    {
        int tocontact=0;

        if(contactsWithPhone.size()==0) {
            finish();
            return;
        }
        for(Object c : contactsWithPhone)
            if(((Contact)c).matched)
                tocontact++;

        if(tocontact==0) {
            finish();
            return;
        }

        String toPhone="";
        for(Object c : contactAdapter.items) {
            if(((Contact)c).matched)
                toPhone = toPhone + ((Contact) c).phone + ";";
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Add the body (Text) of the message
        intent.putExtra("sms_body", messageText.getText().toString());

        intent.setData(Uri.parse("smsto:" + toPhone));

        startActivity(intent);
        finish();
    }

    /**
     * Binds Contact objects to checkbox rows, reusing inflated rows through a ViewHolder kept in
     * the row's tag.
     */
    private class ContactAdapter extends ArrayAdapter
    {
        /**
         * Copy of the list passed in, which sendit iterates. It stays in step with the adapter
         * because the list is not changed after construction.
         */
        private ArrayList items=new ArrayList();
        public ContactAdapter(Context context, int textViewResourceId,List contacts)
        {
            super(context, textViewResourceId,contacts);
            this.items.addAll(contacts);
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final Contact contact = (Contact) getItem(position);
            View v = convertView;
            ViewHolder holder;
            if (convertView == null)
            {
                holder=new ViewHolder();
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.contact_sms, parent, false);
                holder.checkBox = v.findViewById(R.id.checkBox1);
                holder.phoneView=v.findViewById(R.id.phone);

                // Store the checkbox state in the contact the row shows, kept in the checkbox's tag
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton
                        .OnCheckedChangeListener
                        () {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                    {
                        ((Contact) compoundButton.getTag()).matched=b;
                    }
                });
                v.setTag(holder);
            }
            else
                holder=(ViewHolder)v.getTag();

            // The tag must be set before setChecked, because setChecked fires the listener.
            // Without that order, this row's state would be written into the contact the recycled
            // row showed before.
            holder.checkBox.setTag(contact);
            holder.checkBox.setChecked(contact.matched);
            holder.checkBox.setText(contact.displayName);
            holder.phoneView.setText(contact.phone);
            return v;
        }
        private class ViewHolder
        {
            CheckBox checkBox;
            TextView phoneView;
        }

    }
}
