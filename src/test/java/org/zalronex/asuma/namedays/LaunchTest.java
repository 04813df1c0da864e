/*
 * Launches MainActivity once and checks the first-run state: three tabs in order, the saved update
 * time and the two alarms.
 */
package org.zalronex.asuma.namedays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsThreeTabsSeedsTimeAndSchedulesAlarms() {
        Context context = RuntimeEnvironment.getApplication();
        // setup runs create, start and resume, so everything the launch does is finished before
        // the checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Calendar", tabs.getTabAt(0).getText().toString());
        assertEquals("Contacts", tabs.getTabAt(1).getText().toString());
        assertEquals("Search", tabs.getTabAt(2).getText().toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Calendar seeded = Calendar.getInstance();
        // update_time holds a millisecond timestamp; only its hour and minute are checked, and
        // they must be 10:00.
        seeded.setTimeInMillis(prefs.getLong("update_time", 0));
        assertEquals(10, seeded.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, seeded.get(Calendar.MINUTE));

        ShadowAlarmManager alarms = Shadows.shadowOf(context.getSystemService(AlarmManager.class));
        // There must be exactly two alarms, and PoolReceiver must report both the updater alarm
        // and the widget-updater alarm as present.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertTrue(PoolReceiver.hasUpdaterAlarm(context));
        assertTrue(PoolReceiver.hasWidgetUpdaterAlarm(context));
    }
}
