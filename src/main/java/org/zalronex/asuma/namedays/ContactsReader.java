/*
 * Lists the device's contacts as Contact objects, with id and display name only, after checking
 * the READ_CONTACTS runtime permission. Phone numbers are fetched later for each contact.
 */
package org.zalronex.asuma.namedays;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactsReader {
    private final Context context;

    public ContactsReader(Context context) {
        this.context = context;
    }

    /**
     * Below Android 6.0 (API 23), permissions are granted at install time, so the check returns
     * true there. It is the same test as hasPermission but needs no instance.
     */
    static boolean hasContactsPermission(Context context)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            return context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        }
        else return true;
        }

    boolean hasPermission()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            return context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        }
        else return true;
    }

    /**
     * Returns null without permission, an empty list when the provider has no contacts, and
     * otherwise one Contact per row in provider order.
     */
    public ArrayList readContacts()
    {
        if (!hasPermission())
            return null;

        ArrayList<Contact> ret=new ArrayList<>();

        ContentResolver contentResolver= context.getContentResolver();
        // All columns are requested, but only _ID and DISPLAY_NAME are read below.
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,null,null,null,null);
        if (cursor.getCount()>0){
            while (cursor.moveToNext()){
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String displayName= cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));


                ret.add(new Contact(contactId,displayName));


            }
        }
        cursor.close();
        return ret;
    }
}
