/*
 * Reads the names table through the shared readable database to list, search and join name days,
 * and matches those name days against contacts. Dates use 1-based months and the day of the month.
 * The today variants take the date from the device clock and delegate to the date queries.
 * matchContacts gets its contacts from ContactsReader and fills in the date and phone of each hit.
 */
package org.zalronex.asuma.namedays;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Calendar;

import common.DatabaseHelper;
import common.NameDay;

public class NamedaysRepository {

    private Context context;

    public NamedaysRepository(Context ctx) {
        // The database is opened once here and reused by every query. The context is kept for the
        // contacts lookup and the adapter.
        database = DatabaseHelper.getInstance(ctx).getReadableDatabase();
        context=ctx;
    }

    /**
     * Returns null without contacts permission or on any exception. Otherwise it returns the
     * matched contacts, each with month, day and phone set.
     */
    public ArrayList matchContacts(ArrayList<NameDay> nameDays) {
        ContactsReader c=new ContactsReader(context);
        if (c.hasPermission()==false)
            return null;
        ArrayList<Contact> matched = new ArrayList<>();

        try {
            ArrayList<Contact> contacts = c.readContacts();
            // each contact is added at most once, for its first matching name day
            contactLoop:
            for (Contact contact : contacts) {

                for (NameDay nameDay : nameDays) {

                    // A contact without a display name leaves the inner loop at once and is never
                    // matched.
                    if (contact.displayName == null)
                        break;
                    // Name parts are split on single spaces and compared case-insensitively, so
                    // "Anna Lee" matches a name day "anna". Later name days are not tried for that
                    // contact.
                    String[] parts = contact.displayName.split(" ");
                    for (int i = 0; i < parts.length; i++)
                        if (parts[i].equalsIgnoreCase(nameDay.name)) {
                            contact.month = nameDay.month;
                            contact.day = nameDay.day;
                            contact.loadPhone(context);
                            matched.add(contact);

                            continue contactLoop;
                        }

                }    }

        } catch (Exception e) {
            return null;

        }
            return matched;
    }

    private SQLiteDatabase database;

    /**
     * Loads every name into memory. An empty table gives an empty adapter, because the cursor is
     * then already past the end.
     */
    public ArrayAdapter getNameAdapter() {
        Cursor cursor = database.rawQuery("select name from names;", null);
        ArrayList<String> names = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            names.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();

        return new ArrayAdapter<String>(context, R.layout.name_item_list, names);
    }
    public ArrayList getNamedays(int month,int day)
    {

        // The month is 1-based; for example, 3 and 5 select the names for March 5th.
        String query = "select name,month,day from names where month="+month+" and day="+day+";";


        Cursor cursor = database.rawQuery(query,null);
        ArrayList<NameDay> ret=new ArrayList<NameDay>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            ret.add(new NameDay(cursor.getString(0),cursor.getInt(1),cursor.getInt(2)));
            cursor.moveToNext();
        }
        cursor.close();
        return ret;
    }


    public ArrayList getTodayNamedays()
    {

        Calendar myCal =Calendar.getInstance();
        myCal.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH is zero-based, hence the +1: on March 5th it yields 2, which is passed as
        // 3.
        return getNamedays(myCal.get(Calendar.MONTH)+1,myCal.get(Calendar.DAY_OF_MONTH));
    }

    public ArrayList searchNames(String search) {

        String query = "select name,month,day from names";
        String[] args = null;
        // An empty search returns every row, in table order.
        if (search.length() > 0) {
            // Rows containing the text anywhere are ranked: exact match first, then names starting
            // with the text, then the rest, each group alphabetical. Searching "Ann" gives Ann,
            // then Anna, then Marianna.
            query = query + " where name like ? order by (case when name = ? then 1 when name like ? then 2 else 3 end), name";
            args = new String[]{"%" + search + "%", search, search + "%"};
        }

        Cursor cursor = database.rawQuery(query, args);
        ArrayList<NameDay> ret = new ArrayList<NameDay>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            ret.add(new NameDay(cursor.getString(0),cursor.getInt(1),cursor.getInt(2)));

            cursor.moveToNext();
        }
        cursor.close();
        return ret;
    }



    public String getNamesOn(int month,int day,int ext)
    {
        String retValue="";
        String query = "select name from names where month="+ month +" and day="+day;
        // Zero or a negative ext applies no extended filter. A positive value keeps only rows with
        // exactly that extended value.
        if (ext>0)
            query=query+" and extended="+ext;

        Cursor cursor = database.rawQuery(query,null);
        cursor.moveToFirst();
        String separator="";
        while (!cursor.isAfterLast())
        {
            // The separator is empty before the first name, giving for example "Anna, Ance". No
            // rows give "".
            retValue=retValue+separator+cursor.getString(0);
            separator=", ";
            cursor.moveToNext();
        }

        cursor.close();
        return retValue;
    }


    public String getTodayNames(int ext)
    {
        String today="";

        Calendar myCal =Calendar.getInstance();
        myCal.setTimeInMillis(System.currentTimeMillis());

        today=getNamesOn(myCal.get(Calendar.MONTH)+1,myCal.get(Calendar.DAY_OF_MONTH),ext);

        return today;
    }

}
