/*
 * Drives the congratulation flow under Robolectric: a fake contacts provider with read permission,
 * the main menu, the SMS screen with its checkable list of matching contacts, the daily alarm and
 * its notification, and the privacy screen. Each test adds contacts whose names include today's
 * first traditional name, so matches hold on whichever day the tests run. Helpers open screens
 * from the menu, find the send button by its position and fire the alarm that targets Updater,
 * idling the main looper so posted work completes.
 */
package org.zalronex.asuma.namedays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import common.NameDay;

@RunWith(RobolectricTestRunner.class)
public class CongratulationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private String name; // today's first traditional name

    @Before
    public void setUp() {
        FakeContacts.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Read through the real names database, so the expected matches follow the date the tests
        // run on.
        name = ((NameDay) new NamedaysRepository(app).getTodayNamedays().get(0)).name;
    }

    @Test
    public void menuOpensSendScreenWhichTextsCheckedContacts() {
        // Only contacts whose name holds today's name and that have a phone are listed: 1, 3
        // (lower case) and 5. Contact 2 has no number and contact 4 doesn't match.
        FakeContacts.add(1, "Anna " + name, "+37120000001");
        FakeContacts.add(2, name + " Berzina");
        FakeContacts.add(3, name.toLowerCase(), "29876543");
        FakeContacts.add(4, "Zzz Other", "29999999");
        FakeContacts.add(5, "Ivo " + name, "+37125555555");
        prefs.edit().putString("notification_sms_body", "Daudz laimes!").commit();

        // The started intent is replayed into a new activity, as the real launch would be.
        Intent started = openFromMenu(R.id.action_send_congratulation, SendSMSActivity.class);
        SendSMSActivity sms = Robolectric.buildActivity(SendSMSActivity.class, started).setup().get();
        // Idled so the list lays out its rows before getChildCount is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = sms.findViewById(R.id.listView);
        String[][] rows = {{"Anna " + name, "+37120000001"}, {name.toLowerCase(), "29876543"},
                {"Ivo " + name, "+37125555555"}};
        assertEquals(rows.length, list.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], ((CheckBox) list.getChildAt(i).findViewById(R.id.checkBox1)).getText().toString());
            assertEquals(rows[i][1], ((TextView) list.getChildAt(i).findViewById(R.id.phone)).getText().toString());
        }
        EditText text = sms.findViewById(R.id.editText);
        assertEquals("Daudz laimes!", text.getText().toString());

        // Ticking rows 0 and 2 selects the first and last numbers, which the smsto URI joins with
        // a semicolon after each.
        list.getChildAt(0).findViewById(R.id.checkBox1).performClick();
        list.getChildAt(2).findViewById(R.id.checkBox1).performClick();
        text.setText("Sveicu vārda dienā!");
        sendButton(sms).performClick();

        Intent sent = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("smsto:+37120000001;+37125555555;", sent.getDataString());
        assertEquals("Sveicu vārda dienā!", sent.getStringExtra("sms_body"));
        assertTrue(sms.isFinishing());
    }

    @Test
    public void aRecycledRowTicksTheContactItShows() {
        FakeContacts.add(1, "Anna " + name, "29876541");
        FakeContacts.add(2, "Ivo " + name, "29876542");
        SendSMSActivity sms = Robolectric.buildActivity(SendSMSActivity.class).setup().get();
        ListView list = sms.findViewById(R.id.listView);
        // A row built for position 0 is passed back as convertView for position 1, so the check
        // state must follow the contact and not the view: ticking it for position 1 leaves
        // position 0 unticked.
        View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, row, list).findViewById(R.id.checkBox1).performClick();
        assertTrue(((CheckBox) list.getAdapter().getView(1, row, list).findViewById(R.id.checkBox1)).isChecked());
        assertFalse(((CheckBox) list.getAdapter().getView(0, row, list).findViewById(R.id.checkBox1)).isChecked());
        sendButton(sms).performClick();
        assertEquals("smsto:29876542;", shadowOf(sms).getNextStartedActivity().getDataString());
    }

    @Test
    public void sendWithNoPhonesOrNothingCheckedOnlyCloses() {
        // A matching contact with no phone leaves nothing to list, so the no-phone message shows
        // and sending just finishes.
        FakeContacts.add(1, name + " Berzina");
        SendSMSActivity empty = Robolectric.buildActivity(SendSMSActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noContactsWithPhone).getVisibility());
        sendButton(empty).performClick();
        assertTrue(empty.isFinishing());

        // Now one contact has a phone, so its row shows and the message hides; with nothing
        // ticked, send still only finishes and starts no activity.
        FakeContacts.add(2, "Anna " + name, "29876543");
        SendSMSActivity sms = Robolectric.buildActivity(SendSMSActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ListView) sms.findViewById(R.id.listView)).getChildCount());
        assertEquals(View.GONE, sms.findViewById(R.id.noContactsWithPhone).getVisibility());
        sendButton(sms).performClick();
        assertTrue(sms.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void menuOpensPrivacyPolicy() {
        Intent started = openFromMenu(R.id.action_privacy, PrivacyViewerActivity.class);
        PrivacyViewerActivity privacy = Robolectric.buildActivity(PrivacyViewerActivity.class, started).setup().get();
        String policy = ((TextView) privacy.findViewById(R.id.PolicyView)).getText().toString();
        assertTrue(policy, policy.contains("Privacy Policy for org.zalronex.asuma.namedays"));
        assertTrue(policy, policy.contains("READ_CONTACTS"));
    }

    @Test
    public void dailyAlarmNotifiesAndItsActionOpensSendScreen() throws Exception {
        FakeContacts.add(1, "Anna " + name, "29876543");
        FakeContacts.add(2, "Zzz Other", "29999999");
        // The alarm's receiver posts one notification whose title lists today's names and whose
        // text names only the matched contact.
        fireDailyAlarm();

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        String title = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertTrue(title, title.startsWith("Name days today:") && title.contains(name));
        assertEquals("Anna " + name, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Sending the action's PendingIntent delivers the broadcast; starting an activity from
        // outside an activity needs FLAG_ACTIVITY_NEW_TASK, which the test checks.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SendSMSActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void noNotificationWhenContactsOnlyWithoutMatchOrWhenOff() {
        FakeContacts.add(1, "Zzz Other", "29999999");
        // With the contacts-only setting on and no match, the alarm posts nothing; next a match
        // exists but notifications are switched off, and the count stays 0.
        prefs.edit().putBoolean("notification_if_contacts", true).commit();
        fireDailyAlarm();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        FakeContacts.add(2, "Anna " + name, "29876543");
        prefs.edit().putBoolean("notification_message", false).commit();
        fireDailyAlarm();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    /**
     * Builds MainActivity, clicks the menu item, checks which activity it asked to start and
     * returns that intent.
     */
    private Intent openFromMenu(int item, Class<?> expected) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(item);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    private static View sendButton(SendSMSActivity sms) {
        // Relies on the send button being the fourth child of the list's parent layout; reordering
        // that layout breaks this lookup.
        return ((ViewGroup) sms.findViewById(R.id.listView).getParent()).getChildAt(3);
    }

    /** Launches the app, which schedules the daily alarm, and fires that alarm. */
    private void fireDailyAlarm() {
        // Setting up MainActivity schedules the alarms, and the alarm whose PendingIntent targets
        // Updater is picked from them (the last one if there are several).
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm daily = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(Updater.class.getName()))
                daily = alarm;
        alarms.fireAlarm(daily);
        // Idled so work the receiver posts to the main thread runs before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
