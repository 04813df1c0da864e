/*
 * Builds the SQLite table of names with their month, day and list kind in one transaction, the
 * first time the database file is created; getInstance hands every caller the same helper, built
 * over the application context.
 */
package common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import org.zalronex.asuma.namedays.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The names database: table names(name, month, day, extended), filled on creation from
 * res/raw/namedays.txt. Each line of that file is "MM-DD|traditional names|other names of the
 * extended list", names separated by commas; they are stored with extended 1 and 2.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    private final Context context;

    /**
     * Synchronized so two threads can't both see null and build two helpers; using the application
     * context keeps the singleton from holding on to an activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, "namedays.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table names(name text, month integer, day integer, extended integer)");
        SQLiteStatement insert = db.compileStatement("insert into names(name, month, day, extended) values (?, ?, ?, ?)");
        db.beginTransaction();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.namedays), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                // The -1 limit keeps trailing empty fields: "12-05|A,B|" gives three parts, so
                // parts[2] exists even when the extended list is empty.
                String[] parts = line.split("\\|", -1);
                for (int extended = 1; extended <= 2; extended++) {
                    // An empty field splits to one empty string, which the check below skips;
                    // extended doubles as the part index, so 1 marks the traditional names and 2
                    // the others.
                    for (String name : parts[extended].split(",")) {
                        if (name.isEmpty())
                            continue;
                        insert.bindString(1, name);
                        // For parts[0] "12-05", characters 0–1 give month 12 and the text from
                        // character 3 on gives day 5.
                        insert.bindLong(2, Integer.parseInt(parts[0].substring(0, 2)));
                        insert.bindLong(3, Integer.parseInt(parts[0].substring(3)));
                        insert.bindLong(4, extended);
                        insert.executeInsert();
                    }
                }
            }
            // Without this mark, endTransaction rolls back every insert; a read failure is
            // rethrown unchecked, so the open fails.
            db.setTransactionSuccessful();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
