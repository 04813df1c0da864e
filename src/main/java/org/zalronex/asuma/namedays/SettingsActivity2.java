/*
 * Hosts the app's preference screen and reacts to its clicks and changes. The activity applies the
 * saved locale before inflating, and adds SettingsFragment only on first creation. The fragment
 * inflates root_preferences and listens to shared-preference changes from creation until
 * onDestroy. It shows a custom time picker for TimePreference entries and handles clicks that open
 * system screens or a ringtone picker. Changes lead to a locale reload and restart, a theme
 * switch, widget refresh broadcasts, rescheduling of the daily notification, or a contacts
 * permission request.
 */
package org.zalronex.asuma.namedays;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import common.NotificationSender;

public class SettingsActivity2 extends androidx.appcompat.app.AppCompatActivity {


    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back key.
        onBackPressed();
        return true;
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated in the chosen language.
        MainActivity.loadLocale(this);
        setContentView(R.layout.settings_activity);
        // On recreation the fragment manager restores the existing fragment, so adding one here
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
               }

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static class SettingsFragment extends androidx.preference.PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Walks groups recursively down to leaf preferences. Only the SMS body entry gets a
         * summary: its stored text, or "" when unset.
         */
        private void initSummary(Preference p) {
            if (p instanceof PreferenceGroup) {
                PreferenceGroup pGrp = (PreferenceGroup) p;
                for (int i = 0; i < pGrp.getPreferenceCount(); i++) {
                    initSummary(pGrp.getPreference(i));
                }
            } else {
                if (p.getKey() != null) {
                    if(p.getKey().equals("notification_message_ringtone"))
                    {
                    }
                    if(p.getKey().equals("notification_sms_body"))
                    {
                        p.setSummary(androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).getString("notification_sms_body",""));
                    }
                    if( p.getKey().equals("application_theme")  )
                    {
                    }
                }
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            // Registered on the same preferences this screen edits, so every change made here
            // reaches onSharedPreferenceChanged. onDestroy removes the listener.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            initSummary(getPreferenceScreen());

        }

        @Override
        public void onDestroy() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            // A picker already shown under this tag blocks a second one, for example after a quick
            // double tap.
            if (getParentFragmentManager().findFragmentByTag("CustomPreference") != null)
                return;

            if (preference instanceof TimePreference) {
                TimePreference.TimePickerFragment timePicker = TimePreference.TimePickerFragment.newInstance(preference.getKey());
                // PreferenceDialogFragmentCompat finds its preference through the target fragment
                // and the key argument, so this link is required.
                timePicker.setTargetFragment(this, 0);
                timePicker.show(getParentFragmentManager(), "CustomPreference");
            } else {
                super.onDisplayPreferenceDialog(preference);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            Log.d("Settings", preference.getKey());

            // Each handled branch returns true to mark the click consumed. Other keys fall through
            // to the default handling.
            if (preference.getKey().equals("not")) {

                Intent intent = new Intent();

                // From Android 8.0 the package goes in EXTRA_APP_PACKAGE. Older releases read the
                // "app_package" and "app_uid" extras instead.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                } else {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", getContext().getPackageName());
                    intent.putExtra("app_uid", getContext().getApplicationInfo().uid);
                }

                startActivity(intent);
                return true;
            } else if (preference.getKey().equals("notification_message_test")) {
                NotificationSender n= new NotificationSender(getContext());
                // Sends a notification with a null contact list, without waiting for the daily
                // schedule.
                n.send(null);
                return true;
            } else if (preference.getKey().equals("alarm_exact")) {
                // Opens the system page where exact alarms can be allowed for this app.
                startActivity(new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM));
                return true;
            }
            else if (preference.getKey().equals("notification_message_ringtone")) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                Uri uri = Settings.System.DEFAULT_NOTIFICATION_URI;
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, uri);
                String s=getNotificationRingtone();
                // getNotificationRingtone defaults to "", so a missing key also takes this branch.
                // "" becomes a null existing URI, which the picker shows as Silent.
                if (s != null) {
                    if(s.length()==0)
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                    else
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(s));
                }
                else
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);

                // Request code 8 must match the check in onActivityResult.
                startActivityForResult(intent, 8);
                return true;

            }

            return super.onPreferenceTreeClick(preference);
        }


        public String getNotificationRingtone()
        {
            return androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).getString("notification_message_ringtone","");
        }

        public void setNotificationRingtone(String s)
        {
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                    .putString("notification_message_ringtone", s)
                    .apply();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Log.d("Settings", "preference changed " + key);

            if (key.equals("application_lang")) {

                // The handler uses the current thread's looper, and the restart runs one second
                // after the change.
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Reloads the locale on the application context and refreshes the
                            // widget text. It then closes every activity of this task and starts
                            // MainActivity fresh, so all screens are inflated in the new language.
                            MainActivity.loadLocale(MainActivity.getAppContext());
                            Intent intent = new Intent(MainActivity.getAppContext(), NamedaysWidget.class);
                            intent.setAction(NamedaysWidget.updateAction);
                            MainActivity.getAppContext().sendBroadcast(intent);

                            getActivity().finishAffinity();
                            Intent i = new Intent(MainActivity.getAppContext(), MainActivity.class);
                            startActivity(i);

                        } catch (Exception e) {
                            // Any failure in the delayed restart is only printed.
                            e.printStackTrace();
                        }
                    }
                }, 1000);

            }

            if (key.equals("application_theme")) {
                MainActivity.applyTheme(getContext());
            }

            // These keys change how the widget looks, so the widget is told to redraw at once.
            if (key.equals("widget_style") ||
                    key.equals("widget_showtomorrow") ||
                    key.equals("widget_bg_color")||
                    key.equals("widget_text_color")){
                Intent intent = new Intent(getContext(), NamedaysWidget.class);
                intent.setAction(NamedaysWidget.updateAction);
                getContext().sendBroadcast(intent);
            }

            if (key.equals("update_time")) {
                // The value is the full millisecond timestamp written by TimePreference; 0 is used
                // if it is absent.
                long millis = sharedPreferences.getLong(key, 0);
                // Reschedules the daily notification from the newly chosen time.
                PoolReceiver.scheduleDailyNotification(getContext(), millis, 1);
            }
            // Runtime permissions exist only from Android 6.0, so older versions skip this block.
            if ((key.equals("notification_if_contacts")) && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)) {
                Boolean c = sharedPreferences.getBoolean("notification_if_contacts", false);
                if (c == true) {
                    if (ContactsReader.hasContactsPermission(getContext()) == false) {
                        // Asked only when the option was just switched on and the permission is
                        // missing; the request code is 1.
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                    }
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Other request codes, or a result without data, go to the default handling and leave
            // the stored ringtone unchanged.
            if (requestCode==8 && data!=null) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                Log.d("Settings", "Set ringtone:"+uri);

                if (uri != null) {
                    setNotificationRingtone(uri.toString());
                } else {
                    // A null pick, which is the Silent entry, is stored as "". The click handler
                    // turns that back into a null existing URI.
                    setNotificationRingtone("");
                }
            }
            else
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
