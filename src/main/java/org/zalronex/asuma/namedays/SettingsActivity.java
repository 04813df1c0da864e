/*
 * Settings screen built from preference headers that also reacts to saved changes. onCreate
 * registers the activity as a listener on the default shared preferences, and onDestroy removes
 * it. Widget appearance keys trigger the refresh broadcast to NamedaysWidget, and update_time
 * reschedules the daily alarm through PoolReceiver. Switching on notification_if_contacts asks for
 * contact access when it is missing. The fragments bind summaries so chosen values show under
 * their preferences.
 */
package org.zalronex.asuma.namedays;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;

import java.util.List;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Accepts any fragment name the headers point to.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.registerOnSharedPreferenceChangeListener(this);
    }
    /**
     * Time of the last change event seen, shared by all instances because it is static.
     */
    static long lastChangeTime;
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        //ignore change events that follow within 300 ms of the previous one

            if(System.currentTimeMillis()>lastChangeTime+300) {
                // Sent explicitly to the widget class with its custom action, so onReceive
                // refreshes every instance.
                if (key.equals("widget_style") || key.equals("widget_showtomorrow")||key.equals("widget_bg_color")||key.equals("widget_text_color")) {
                    Intent i = new Intent(SettingsActivity.this, NamedaysWidget.class);
                    i.setAction(NamedaysWidget.updateAction);
                    sendBroadcast(i);
                }
                if (key.equals("update_time")) {
                    long time = sharedPreferences.getLong(key, 0);
                    // update set to 1 forces the daily alarm to be replaced, and only the hour and
                    // minute of the stored time are used.
                    PoolReceiver.scheduleDailyNotification(this, time, 1);
                }
                if (key.equals("notification_if_contacts")) {
                    boolean notification_if_contacts = sharedPreferences.getBoolean("notification_if_contacts", false);
                    if(notification_if_contacts)
                    {
                        // Runtime permission requests exist only from API 23 (M), so older
                        // releases skip the request. The request code is 1.
                        if(!ContactsReader.hasContactsPermission(this)&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                        {
                            requestPermissions( new String[]{Manifest.permission.READ_CONTACTS},1);
                        }
                    }
                }
            }
            // Updated on every event, including ignored ones, so only the first event of a burst
            // is handled. With events at 0, 200 and 450 ms, the last is still skipped because 450
            // is under 200 plus 300.
            lastChangeTime=System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    public boolean onIsMultiPane() {
        // Two-pane headers are used only on extra-large screens.
        return isXLargeTablet(this);
    }

    private static boolean isXLargeTablet(Context context) {
        // Masks out the screen size bits of screenLayout and compares them with the extra-large
        // size constant.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Shared listener that sets a preference's summary to a readable form of its new value, and
     * returns true so the value is saved.
     */
    private static Preference.OnPreferenceChangeListener bindSummaryListener = new  Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // The stored value is mapped back to its display entry, and a value not in the
                // list clears the summary.
                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            } else if (preference instanceof RingtonePreference) {
                // An empty ringtone value means silent.
                if (TextUtils.isEmpty(stringValue)) {
                    preference.setSummary(R.string.pref_ringtone_silent);

                } else {
                    Ringtone ringtone = RingtoneManager.getRingtone(
                            preference.getContext(), Uri.parse(stringValue));

                    // A URI the ringtone manager cannot resolve leaves the summary empty.
                    if (ringtone == null) {
                        preference.setSummary(null);
                    } else {
                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }
                }

            } else {
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    /**
     * Attaches the listener, then calls it once with the stored string so the summary is right as
     * soon as the screen opens, not only after the first change. The value is read with getString,
     * with an empty string when unset.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(bindSummaryListener);
        bindSummaryListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class DataSyncPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_widget);
            // Only widget_style is bound to show its current value as the summary.
            bindPreferenceSummaryToValue(findPreference("widget_style"));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class NotificationPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_notification);
            // Only the ringtone preference is bound, so its summary shows the ringtone title or
            // the silent label.
            bindPreferenceSummaryToValue(findPreference("notification_message_ringtone"));
        }
    }

}
