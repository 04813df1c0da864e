/*
 * Stands in for the contacts provider under Robolectric: install creates a fresh in-memory SQLite
 * database and registers this provider under the contacts authority, add fills it, and query hands
 * the caller's projection, selection and order straight to SQLite. Columns carry the contract
 * constants' names, so code that reads display_name, contact_id and data1 works unchanged; writes
 * do nothing.
 */
package org.zalronex.asuma.namedays;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Plays the phone's contacts provider: Contacts rows (_id, display_name) and Phone rows
 * (contact_id, data1), queried with the caller's own selection.
 */
public class FakeContacts extends ContentProvider {
    private static SQLiteDatabase db;

    public static void install() {
        // A null path gives an in-memory database, and each install replaces the static one, so
        // contacts don't carry over between tests.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table contacts(_id integer, display_name text)");
        db.execSQL("create table phones(contact_id integer, data1 text)");
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(FakeContacts.class).create(info);
    }

    /** A contact with one Phone row for each number. */
    public static void add(int id, String name, String... phones) {
        db.execSQL("insert into contacts values (?, ?)", new Object[]{id, name});
        // A contact added with no phones gets no Phone row, which the phoneless-contact tests
        // need.
        for (String phone : phones)
            db.execSQL("insert into phones values (?, ?)", new Object[]{id, phone});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Only the Phone URI reaches the phones table; any other URI, Contacts included, reads
        // contacts.
        String table = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ? "phones" : "contacts";
        return db.query(table, projection, selection, args, null, null, order);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
