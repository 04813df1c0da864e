/*
 * Robolectric tests that drive the settings screens the way a user would and check what each
 * setting changes outside the screen: widget update broadcasts, the daily alarm, stored
 * preferences, the night mode, the ringtone picker round trip, a test notification and a restart
 * after a language change. The first two tests reach SettingsActivity2 through MainActivity's menu
 * and change values through its preference fragment. The third uses the older SettingsActivity,
 * whose header list opens framework PreferenceFragment pages. All tests share the default
 * SharedPreferences of the Robolectric application, so a test can seed values before a screen
 * opens and read back what a dialog stored.
 */
package org.zalronex.asuma.namedays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The application of the running test; broadcast counts and alarm lookups read its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Sets up MainActivity, clicks the settings menu item and asserts that the started intent
     * names SettingsActivity2. That same intent then builds the settings activity, already taken
     * through setup, so extras MainActivity adds reach it.
     */
    private ActivityController<SettingsActivity2> openFromMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity2.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity2.class, started).setup();
    }

    /**
     * Finds the fragment by its container id; the cast throws if another fragment type sits in
     * R.id.settings.
     */
    private static SettingsActivity2.SettingsFragment fragment(SettingsActivity2 activity) {
        return (SettingsActivity2.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /**
     * Counts broadcasts sent so far with NamedaysWidget.updateAction that name NamedaysWidget
     * explicitly. The count only grows, so tests take a baseline before an action and compare
     * against baseline plus the expected number.
     */
    private long widgetUpdates() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> NamedaysWidget.updateAction.equals(i.getAction())
                        && NamedaysWidget.class.getName().equals(i.getComponent().getClassName()))
                .count();
    }

    /**
     * Runs every task already queued on the main looper; dialogs, fragment transactions and posted
     * work only take effect after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the view itself if it matches, else the first match among
     * its descendants, else null. It reaches the TimePicker inside the dialog window, which is not
     * looked up by id here.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void widgetTimeColourAndThemeSettingsApply() {
        ActivityController<SettingsActivity2> controller = openFromMenu();
        // Recreated as on rotation: only the new screen's fragment acts on changes.
        SettingsActivity2.SettingsFragment fragment = fragment(controller.recreate().get());

        // Each of the next two preference changes must send exactly one widget update, hence
        // baseline + 2.
        long updates = widgetUpdates();
        ((ListPreference) fragment.findPreference("widget_style")).setValue("2");
        ((SwitchPreferenceCompat) fragment.findPreference("widget_showtomorrow")).setChecked(false);
        assertEquals(updates + 2, widgetUpdates());

        // After idling, the picker is a dialog fragment tagged CustomPreference; controller.get()
        // now returns the recreated activity.
        fragment.findPreference("update_time").performClick();
        idle();
        TimePreference.TimePickerFragment picker = (TimePreference.TimePickerFragment)
                controller.get().getSupportFragmentManager().findFragmentByTag("CustomPreference");
        androidx.appcompat.app.AlertDialog timeDialog = (androidx.appcompat.app.AlertDialog) picker.getDialog();
        TimePicker timePicker = find(timeDialog.getWindow().getDecorView(), TimePicker.class);
        timePicker.setHour(7);
        timePicker.setMinute(45);
        // Confirming must both store the time and reschedule the daily alarm.
        timeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The preference holds a full timestamp in millis, so only hour and minute are compared:
        // %tR formats 7 and 45 as 07:45.
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(prefs.getLong("update_time", 0));
        assertEquals("07:45", String.format("%tR", time));
        // Picks the alarm whose PendingIntent targets Updater; get() throws if saving the time
        // scheduled none.
        ShadowAlarmManager.ScheduledAlarm daily = shadowOf(app.getSystemService(AlarmManager.class))
                .getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName()
                        .equals(Updater.class.getName()))
                .findFirst().get();
        // The alarm must fire at the new time of day, not just have the new time stored.
        time.setTimeInMillis(daily.getTriggerAtMs());
        assertEquals("07:45", String.format("%tR", time));

        // Dragging the hue bar to its middle turns the default 0xCC1B3A4B cyan.
        fragment.findPreference("widget_bg_color").performClick();
        idle();
        // The colour picker is a framework AlertDialog, unlike the appcompat dialog of the time
        // picker, so ShadowDialog supplies it.
        AlertDialog colourDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View hue = colourDialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // A down event at x = 1, halfway down the bar's measured height; the bar must already be
        // measured, or the touch lands at the top.
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, hue.getMeasuredHeight() / 2f, 0));
        colourDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xCC1B4B4B, prefs.getInt("widget_bg_color", 0));
        // The time change sent no widget update, so the colour change makes the third.
        assertEquals(updates + 3, widgetUpdates());

        // A theme change recreates the screen; the up arrow then leaves the new instance.
        ((ListPreference) fragment.findPreference("application_theme")).setValue("N");
        // N sets MODE_NIGHT_YES and D sets MODE_NIGHT_NO.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        ((ListPreference) fragment.findPreference("application_theme")).setValue("D");
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        idle();
        controller.get().onSupportNavigateUp();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void smsRingtoneTestNotificationAndLanguageSettingsApply() {
        // commit writes at once, so the value is in place before the screen reads it for the
        // summary.
        prefs.edit().putString("notification_sms_body", "Daudz laimes!").commit();
        SettingsActivity2 activity = openFromMenu().get();
        SettingsActivity2.SettingsFragment fragment = fragment(activity);
        assertEquals("Daudz laimes!", fragment.findPreference("notification_sms_body").getSummary().toString());

        // Only compared as a string and as a URI below.
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        fragment.findPreference("notification_message_ringtone").performClick();
        // The ringtone preference starts the system picker for a result; receiveResult answers it
        // as the picker would.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), prefs.getString("notification_message_ringtone", null));
        // Opening the picker again must hand it the stored tone as the existing choice.
        fragment.findPreference("notification_message_ringtone").performClick();
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(tone, pick.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        // An OK result with no picked URI stores an empty string rather than removing the key.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals("", prefs.getString("notification_message_ringtone", null));

        // The test button must post exactly one notification.
        fragment.findPreference("notification_message_test").performClick();
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());

        ((ListPreference) fragment.findPreference("application_lang")).setValue("lv");
        // The restart runs after a delay, so the looper is advanced by one second of scheduler
        // time rather than only idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The intent that restarts MainActivity builds it, and its first tab must already show the
        // new language.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Kalendārs", ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).getText().toString());
    }

    @Test
    public void headerPagesShowSummariesAndStyleChangeRedrawsWidget() {
        // Seeded so the page's summary must show the label for stored value 2.
        prefs.edit().putString("widget_style", "2").commit();
        // The header list has two entries: index 0 opens the data-sync page, index 1 the
        // notification page.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(2, activity.getListAdapter().getCount());

        activity.getListView().performItemClick(null, 0, 0);
        idle();
        // Pages live in the framework fragment manager, not the support one.
        PreferenceFragment page = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
        assertEquals(SettingsActivity.DataSyncPreferenceFragment.class, page.getClass());
        assertEquals("Circle", page.findPreference("widget_style").getSummary().toString());

        // Opening the page stored defaults; a pick 300+ ms later (wall clock) passes the debounce.
        SettingsActivity.lastChangeTime = 0;
        long updates = widgetUpdates();
        ((ListView) page.getView().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        idle();
        // Item 0 of the style list dialog is value 1, labelled Image.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("1", prefs.getString("widget_style", null));
        assertEquals("Image", page.findPreference("widget_style").getSummary().toString());
        // One change that passes the debounce sends exactly one widget update.
        assertEquals(updates + 1, widgetUpdates());

        // Back returns to the header list, so the second header can be clicked.
        activity.onBackPressed();
        idle();
        activity.getListView().performItemClick(null, 1, 1);
        idle();
        page = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
        assertEquals(SettingsActivity.NotificationPreferenceFragment.class, page.getClass());
        // No ringtone is stored in this test, so the summary must read Silent.
        assertEquals("Silent", page.findPreference("notification_message_ringtone").getSummary().toString());
    }
}
