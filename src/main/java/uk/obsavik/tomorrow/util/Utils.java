/*
 * Static helpers for reminders. They save and read the daily reminder's hour and minute in default
 * shared preferences, format a time for display, and build the AlarmReceiver intents. Each intent
 * carries a request_type, so the receiver can tell a daily reminder from a task reminder.
 */
package uk.obsavik.tomorrow.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

import uk.obsavik.tomorrow.alarm.AlarmReceiver;
import uk.obsavik.tomorrow.tasks.Task;

public final class Utils
{
    public static void saveAlarmTime(Context context, int hour, int minute)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("hour", hour);
        editor.putInt("minute", minute);
        // Save the data
        editor.apply();
    }

    /**
     * Defaults to 22:00 when nothing is saved, the same default TomorrowApp uses. The result is
     * today's date at that time, with seconds and milliseconds left at their current values.
     */
    public static Calendar getAlarmTime(Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int hour = sharedPreferences.getInt("hour", 22);
        int minute = sharedPreferences.getInt("minute", 0);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        return calendar;
    }

    // Converts int into format time string
    public static String formatTime(int hour, int minutes)
    {
        // The hour is not padded but the minutes are, so formatTime(9, 5) gives "9:05" and
        // formatTime(14, 0) gives "14:00".
        String s = hour + ":";
        if (minutes == 0)
            s += "00";
        else if (minutes < 10)
            s += "0" + minutes;
        else s += minutes;
        return s;
    }


    public static Intent getDailyAlarmIntent(Context context)
    {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request type 0: daily reminder
        intent.putExtra("request_type", AlarmReceiver.DAILY);
        return intent;
    }

    /**
     * The intent carries the task's description and id as they are when this is called.
     */
    public static Intent generateIntentForTask(Task task, Context context)
    {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("description", task.getDescription());
        intent.putExtra("id", task.getId());
        // Request type 1: task reminder
        intent.putExtra("request_type", AlarmReceiver.TASK);

        return intent;
    }

}
