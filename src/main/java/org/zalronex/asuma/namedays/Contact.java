/*
 * Holds one address-book contact's id and display name. After a name-day match it also holds that
 * day's month and day and a chosen phone number, which loadPhone looks up by the contact id.
 */
package org.zalronex.asuma.namedays;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class Contact {
    public String contactId;
    public String displayName;
    public String phone;
    /**
     * Both stay 0 until a name-day match copies the month and day stored in the names table.
     */
    public int day=0;
    public int month=0;
    boolean matched;
    public Contact(String contactId,String displayName)
    {
        this.displayName=displayName;
        this.contactId=contactId;
    }
    public String fetchPhone(Context ctx){
        ContentResolver cr = ctx.getContentResolver();

        // Query the data table to find the number at contact Id
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                null,
                null);

        // Stays empty when the contact has no phone rows or none of them qualifies.
        String p="";

        // Each qualifying row overwrites p, so the last qualifying number in cursor order wins.
        // For example, "26 123 456" strips to "26123456", which is longer than 5, so it is taken.
        while (phones.moveToNext())
        {
            String number = phones.getString(phones.getColumnIndex
                    (ContactsContract.CommonDataKinds.Phone.NUMBER));

            String digits=number.replaceAll("\\s+","");

            if (digits.length()>5)
                p=number;

            if (digits.startsWith("+3712"))
                p=number;

            if (digits.startsWith("003712"))
                p=number;

            // This test uses the raw number, so the eight-character length counts any spaces.
            if ((digits.startsWith("2")) && (number.length()==8))
                p=number;

        }

        phones.close();

        return p;
    }

    public void loadPhone(Context ctx) {
        phone=fetchPhone(ctx);
    }
}
