/*
 * Schedules and cancels broadcast alarms through AlarmManager; an alarm is identified by its
 * request code together with its intent. updateAlarm replaces an alarm by cancelling the old one
 * before creating the new one. Repeating alarms fire about once a day, and one-off alarms whose
 * time has already passed are dropped.
 */
package uk.obsavik.tomorrow.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class RecurringAlarmHandler {
    private final Context context;
    private final AlarmManager alarmManager;

    public RecurringAlarmHandler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    }

    public void updateAlarm(Calendar time, int requestCode, Intent oldIntent, Intent newIntent, boolean repeating) {
        cancelAlarm(requestCode, oldIntent);
        createAlarm(time, requestCode, newIntent, repeating);
    }

    public void createAlarm(Calendar time, int requestCode, Intent intent, boolean repeating) {
        // A repeating alarm set in the past moves one day ahead; for example, 08:00 asked for at
        // 09:00 becomes 08:00 tomorrow, and only a single day is ever added.
        if(time.compareTo(Calendar.getInstance()) < 0) {
            if(repeating) {
                time.add(Calendar.HOUR_OF_DAY, 24);
            }
            else {
                return;
            }
        }
        // FLAG_UPDATE_CURRENT gives an existing PendingIntent for this request code the new extras.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (repeating) {
            // This alarm is inexact, so the system may shift when it fires to batch it with other
            // alarms.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pIntent);
        }
        System.out.println("Alarm " + requestCode + " set for " + time.getTimeInMillis());
    }

    public void cancelAlarm(int requestCode, Intent intent) {
        // Builds the PendingIntent from the same request code and intent used in createAlarm, so
        // cancel matches the alarm made with them.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        if (pIntent != null && alarmManager != null) {
            System.out.println("Found alarm and cancelled");
            alarmManager.cancel(pIntent);
        }
        else {
            System.out.println("Couldn't find alarm");
        }
    }

}
