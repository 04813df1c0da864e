/*
 * On any received broadcast, gathers today's name days. If notifications are enabled (on by
 * default), it matches them against contacts and sends a notification with the matches.
 */
package org.zalronex.asuma.namedays;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import common.AppPrefs;
import common.NameDay;
import common.NotificationSender;

public class Updater extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NamedaysRepository repo = new NamedaysRepository(context);
        AppPrefs  prefs =new AppPrefs(context);

        ArrayList<NameDay> nameDays = repo.getTodayNamedays();
        if (prefs.getPreferences().getBoolean("notification_message",true)){
            ArrayList<Contact> contacts = repo.matchContacts(nameDays);

            // With the contacts-only option on and the permission granted, no matching contact
            // means no notification is shown.
            if (prefs.getPreferences().getBoolean("notification_if_contacts",false) && ContactsReader.hasContactsPermission(context) && (contacts.size()<=0))
                return;
            Log.i("namedays", "showing notification");
            NotificationSender n= new NotificationSender(context);
            // contacts may be null here, since matchContacts returns null without permission.
            n.send(contacts);
        }
    }

}
