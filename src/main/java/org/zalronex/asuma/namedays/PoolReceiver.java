/*
 * Keeps two repeating alarms registered with AlarmManager: a daily one that broadcasts to Updater
 * at the chosen time, and an hourly one that broadcasts to WidgetUpdater. Each scheduling method
 * first checks whether its alarm already exists. It recreates the alarm only when it is missing or
 * when forced with update set to 1. On boot the alarms are restored only if absent, while any
 * other broadcast received here forces both to be rescheduled.
 */
package org.zalronex.asuma.namedays;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import common.AppPrefs;

public class PoolReceiver extends BroadcastReceiver{

    /**
     * Probes with FLAG_NO_CREATE, which returns an existing matching PendingIntent without
     * creating one. A match needs the same request code 0 and target class as used when
     * scheduling.
     */
    static boolean hasUpdaterAlarm(Context context)
    {
        return PendingIntent.getBroadcast(context,0,new Intent(context, Updater.class),
                PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_IMMUTABLE)!=null;//FLAG_NO_CREATE returns null if there is no PI
    }
    static boolean hasWidgetUpdaterAlarm(Context context)
    {
        return PendingIntent.getBroadcast(context,0,new Intent(context, WidgetUpdater.class),
                PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_IMMUTABLE)!=null;//FLAG_NO_CREATE returns null if there is no PI
    }

    /**
     * Shared by both scheduling methods and overwritten by each, so it holds whichever
     * PendingIntent was created last.
     */
    static PendingIntent updaterIntent;
    /**
     * A time of 0 means the stored update_time preference is read instead. Only the hour and
     * minute of either value are used, applied to today's date.
     */
    static void scheduleDailyNotification(Context context,long time,int update)
    {
        if(!hasUpdaterAlarm(context)||update==1) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // FLAG_UPDATE_CURRENT reuses the same PendingIntent identity, so setting the alarm
            // again replaces the earlier alarm instead of adding a second one.
            updaterIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, Updater.class),
                    PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            Calendar calendarlocal=Calendar.getInstance();
            calendarlocal.setTimeInMillis(time);
            int hour=calendarlocal.get(Calendar.HOUR_OF_DAY);
            int minute=calendarlocal.get(Calendar.MINUTE);
            calendarlocal.setTimeInMillis(System.currentTimeMillis());

            if (time != 0) {
                calendarlocal.set(Calendar.HOUR_OF_DAY, hour);
                calendarlocal.set(Calendar.MINUTE, minute);
            }
            else
            {
                AppPrefs prefs = new AppPrefs(context);
                //figure out if the user has set a specific time when to send messages
                time = prefs.getPreferences().getLong("update_time", 0);
                calendarlocal.setTimeInMillis(time);
                hour = calendarlocal.get(Calendar.HOUR_OF_DAY);
                minute = calendarlocal.get(Calendar.MINUTE);
                calendarlocal.setTimeInMillis(System.currentTimeMillis());

                calendarlocal.set(Calendar.HOUR_OF_DAY, hour);
                calendarlocal.set(Calendar.MINUTE, minute);
            }
            // When neither the argument nor the stored preference gave a time, the alarm defaults
            // to 10:00.
            if (time==0) {
                calendarlocal.set(Calendar.HOUR_OF_DAY, 10);
                calendarlocal.set(Calendar.MINUTE, 0);
            }
            calendarlocal.set(Calendar.SECOND, 0);
            // Moves the first run to tomorrow unless it is more than 61 seconds ahead. For
            // example, at 09:59:30 a 10:00:00 target is only 30 seconds away and shifts to the
            // next day.
            if(calendarlocal.getTimeInMillis()<System.currentTimeMillis()+61*1000)
                calendarlocal.add(Calendar.DAY_OF_MONTH,1);
            Log.i("namedays","Daily notification "+calendarlocal.get(Calendar.HOUR_OF_DAY)+":"+calendarlocal.get(Calendar.MINUTE));

            // RTC does not wake the device, and inexact repeating lets the system shift each daily
            // delivery.
            am.setInexactRepeating(AlarmManager.RTC, calendarlocal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, updaterIntent);
        }
    }
    static void scheduleWidgetUpdates(Context context,int update) {
        if(!hasWidgetUpdaterAlarm(context)||update==1) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            updaterIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, WidgetUpdater.class),
                    PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

            //start at 00:01 today, repeat hourly
            Calendar calendar=Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.MINUTE,1);
            calendar.set(Calendar.SECOND,0);
            am.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR,updaterIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Boot only restores alarms that are missing. Every other action is logged as a time
        // change and forces both alarms to be rebuilt from the current time.
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            scheduleWidgetUpdates(context,0);
            scheduleDailyNotification(context,0,0);
        }
        else
        {
            Log.d("namedays","Time has been changed");
            scheduleWidgetUpdates(context,1);
            scheduleDailyNotification(context,0,1);
        }
    }
}
