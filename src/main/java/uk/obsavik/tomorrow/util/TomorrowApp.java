package uk.obsavik.tomorrow.util;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.obsavik.tomorrow.R;
import uk.obsavik.tomorrow.alarm.AlarmReceiver;
import uk.obsavik.tomorrow.alarm.RecurringAlarmHandler;
import uk.obsavik.tomorrow.database.TaskRoomDatabase;
import uk.obsavik.tomorrow.tasks.Task;

/**
 * The Application object holds app-wide state: the notification time, the alarm handler and
 * analytics.
 */
public class TomorrowApp extends Application
{
    private SharedPreferences preferences;

    public Calendar notificationTime;
    public boolean dailyReminder;

    public RecurringAlarmHandler alarmHandler;
    public AnalyticsManager analyticsManager;


    @Override
    public void onCreate()
    {
        super.onCreate();

        analyticsManager = new AnalyticsManager(this);

        // Create the alarm handler
        alarmHandler = new RecurringAlarmHandler(getApplicationContext());

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The daily reminder defaults to on at 22:00 when nothing is saved.
        dailyReminder = preferences.getBoolean("daily_reminder_notification", true);
        if (dailyReminder)
        {
            int hour = preferences.getInt("hour", 22);
            int minute = preferences.getInt("minute", 0);
            // With the reminder on, every app start rewrites the hour and minute preferences and
            // reschedules the daily alarm.
            updateNotificationTime(hour, minute);
        } else
        {
            // With the reminder off, only the in-memory time is set and no alarm is scheduled.
            // Seconds keep their current values.
            notificationTime = Calendar.getInstance();
            notificationTime.set(Calendar.HOUR_OF_DAY, 22);
            notificationTime.set(Calendar.MINUTE, 0);
        }

        String mode = preferences.getString("dark_mode", "Auto");
        setDefaultMode(mode);

        // Create notification channel
        setUpNotificationChannels();

        // Perform housekeeping of the database
        updateDatabase();
    }

    private void updateDatabase()
    {
        // Deletes all completed tasks from the database, and shifts the other tasks forwards.
        // Days are counted in the device's time zone, so the lists roll over at local midnight.
        Calendar now = Calendar.getInstance();
        long todayLong = TimeUnit.MILLISECONDS.toDays(now.getTimeInMillis() + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET));
        // Check if we can return early
        if (preferences.getLong("last_day_updated", 0) >= todayLong)
        {
            System.out.println("Already updated, returning");
            return;
        }

        TaskRoomDatabase db = TaskRoomDatabase.getDatabase(getApplicationContext());
        // Runs on the database executor, off the main thread. The day marker is written last, so
        // if the work is interrupted it runs again on the next launch.
        TaskRoomDatabase.databaseWriteExecutor.execute(() ->
        {
            // Delete all done tasks
            db.taskDao().deleteDoneTasks();
            // Now adjust the list positions of today tasks
            List<Task> todayTasks = db.taskDao().getTodayTasksSync();
            // Renumbers the remaining today tasks 0..n-1 to close the gaps left by deleted tasks.
            for (int i = 0; i < todayTasks.size(); i++)
            {
                todayTasks.get(i).setListPosition(i);
            }
            // Now update the database
            db.taskDao().updateAllTasks(todayTasks);
            // Now move all tomorrow tasks to today and update their list position
            int offset = todayTasks.size();
            List<Task> tomorrowTasks = db.taskDao().getTomorrowTasksSync();
            for (int i = 0; i < tomorrowTasks.size(); i++)
            {
                tomorrowTasks.get(i).setForTomorrow(false);
                tomorrowTasks.get(i).setListPosition(offset + i);
            }
            // Now update the database
            db.taskDao().updateAllTasks(tomorrowTasks);

            // Update that we have run this function
            preferences.edit().putLong("last_day_updated", todayLong).commit();
        });
    }

    private void setUpNotificationChannels()
    {
        // Create the notification channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel("DailyNotification", getString(R.string.daily_channel_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(getString(R.string.daily_channel_description));
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.WHITE);

            NotificationChannel notificationChannel2 = new NotificationChannel("TaskReminder", getString(R.string.task_channel_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel2.setDescription(getString(R.string.task_channel_description));
            notificationChannel2.enableLights(true);
            notificationChannel2.setLightColor(Color.WHITE);


            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            manager.createNotificationChannel(notificationChannel2);
        }
    }

    /**
     * Sets today's date at hour:minute, leaving seconds and milliseconds at their current values.
     * DAILY_REQUEST_CODE is the daily reminder, matching the cancel in updateDailyReminder.
     */
    public void updateNotificationTime(int hour, int minute)
    {
        // Update the run time
        notificationTime = Calendar.getInstance();
        notificationTime.set(Calendar.HOUR_OF_DAY, hour);
        notificationTime.set(Calendar.MINUTE, minute);
        // Save the alarm time to persistent memory
        Utils.saveAlarmTime(this, hour, minute);

        // Create the alarm
        Intent intent = Utils.getDailyAlarmIntent(getApplicationContext());
        // Now update / create the task alarm. It gets a copy, as createAlarm moves a past time a
        // day on in place, and notificationTime stays today's for MainActivity.
        alarmHandler.updateAlarm((Calendar) notificationTime.clone(), AlarmReceiver.DAILY_REQUEST_CODE, intent, intent, true);
    }

    public void updateDarkMode(String mode)
    {
        setDefaultMode(mode);
        preferences.edit().putString("dark_mode", mode).apply();
    }

    /**
     * Unknown mode strings leave the current night mode unchanged.
     */
    private void setDefaultMode(String mode)
    {
        switch (mode)
        {
            case "Auto":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case "On":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "Off":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            default:
                break;
        }
    }

    /**
     * Turning the reminder off cancels the daily alarm. Turning it on sets it again at the shown
     * notificationTime.
     */
    public void updateDailyReminder(boolean check)
    {
        dailyReminder = check;
        if (!dailyReminder) {
            alarmHandler.cancelAlarm(AlarmReceiver.DAILY_REQUEST_CODE, Utils.getDailyAlarmIntent(getApplicationContext()));
        } else {
            updateNotificationTime(notificationTime.get(Calendar.HOUR_OF_DAY), notificationTime.get(Calendar.MINUTE));
        }
        preferences.edit().putBoolean("daily_reminder_notification", check).apply();
    }
}
