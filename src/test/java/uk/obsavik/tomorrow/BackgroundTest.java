/*
 * Tests that run the app without its main screen. They put tasks straight into the database
 * through dao(), rerun the app's onCreate, send broadcasts or fire alarms, then settle and read
 * back the database, the shadow alarm and notification managers, or the widget's views. The value
 * saved under last_day_updated before onCreate decides whether that start moves tomorrow's list
 * over to today. Each test starts after AppTestBase has settled the app's first start, and ends
 * with the database closed.
 */
package uk.obsavik.tomorrow;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import uk.obsavik.tomorrow.activities.MainActivity;
import uk.obsavik.tomorrow.alarm.AlarmReceiver;
import uk.obsavik.tomorrow.activities.NewItemActivity;
import uk.obsavik.tomorrow.tasks.Task;
import uk.obsavik.tomorrow.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What runs without the main screen (alarms, boot, the new day, the widget) and its rules. */
public class BackgroundTest extends AppTestBase {

    @Test
    public void aNewDayClearsDoneTasksAndMovesTomorrowAfterTodayOnlyOnce() throws Exception {
        // Two of these tasks are done, and today's two undone ones go in out of order: Second
        // (position 7) is inserted before First (position 3), so the order checked below has to
        // come from the positions, not from the insertion order.
        Task done = task("Done today", Task.TYPE_GENERAL, false, 0);
        done.setCompleted(true);
        Task second = task("Second", Task.TYPE_GENERAL, false, 0);
        second.setListPosition(7);
        Task first = task("First", Task.TYPE_GENERAL, false, 0);
        first.setListPosition(3);
        Task doneTomorrow = task("Done tomorrow", Task.TYPE_GENERAL, true, 0);
        doneTomorrow.setCompleted(true);
        for (Task task : new Task[]{done, second, first, doneTomorrow, task("Next", Task.TYPE_WORK, true, 0)}) {
            dao().insert(task);
        }
        // Day 0 is long past, so this start rolls the lists over: the done tasks in both lists are
        // dropped, and tomorrow's Next is placed after today's two.
        prefs().edit().putLong("last_day_updated", 0).commit();
        app().onCreate();
        settle();
        // The expected list is First, Second, Next, with positions renumbered 0, 1, 2 from the old
        // 3, 7 and whatever Next had.
        List<Task> today = dao().getTodayTasksSync();
        assertEquals(3, today.size());
        assertTrue(dao().getTomorrowTasksSync().isEmpty());
        for (int i = 0; i < 3; i++) {
            assertEquals(new String[]{"First", "Second", "Next"}[i], today.get(i).getDescription());
            assertEquals(i, today.get(i).getListPosition());
        }

        // The first start saved today as the last day, so a second start on the same day must
        // leave a new tomorrow task where it is.
        dao().insert(task("Later", Task.TYPE_GENERAL, true, 0));
        app().onCreate();
        settle();
        assertEquals("Later", dao().getTomorrowTasksSync().get(0).getDescription());
    }

    /** In a zone whose date is not UTC's date now, the lists roll over on the local date. */
    @Test
    public void theListsRollOverAtLocalMidnight() throws Exception {
        // Kept so finally can put it back, because every later test in the process shares the
        // default zone.
        TimeZone before = TimeZone.getDefault();
        // At 15:00 UTC, Kiritimati (UTC+14) is already at 05:00 the next day; at 03:00 UTC,
        // Etc/GMT+12 (UTC-12) is still at 15:00 the day before, so either way the local date
        // differs from UTC's.
        String zone = ZonedDateTime.now(ZoneOffset.UTC).getHour() >= 12 ? "Pacific/Kiritimati" : "Etc/GMT+12";
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        try {
            long localDay = LocalDate.now(ZoneId.of(zone)).toEpochDay();
            dao().insert(task("Next", Task.TYPE_GENERAL, true, 0));
            // With the local date saved as the last day, the start must not roll over; with the
            // day before saved, it must.
            prefs().edit().putLong("last_day_updated", localDay).commit();
            app().onCreate();
            settle();
            assertEquals(1, dao().getTomorrowTasksSync().size());

            prefs().edit().putLong("last_day_updated", localDay - 1).commit();
            app().onCreate();
            settle();
            assertTrue(dao().getTomorrowTasksSync().isEmpty());
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void alarmsPostTheirNotificationsWhichOpenTheMainScreen() throws Exception {
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        // The daily alarm set by the app's start; firing it makes the shadow deliver that alarm's
        // broadcast.
        ScheduledAlarm daily = alarms(0).get(0);
        shadowOf(app().getSystemService(AlarmManager.class)).fireAlarm(daily);
        settle();
        // The daily reminder is posted under id 0, and its content intent opens MainActivity.
        Notification plan = shadowOf(notifications).getNotification(0);
        assertEquals("Plan for Tomorrow", shadowOf(plan).getContentTitle());
        assertEquals("DailyNotification", plan.getChannelId());
        assertEquals(MainActivity.class.getName(), shadowOf(plan.contentIntent).getSavedIntent().getComponent().getClassName());

        // The reminder is sent as the same broadcast the task's alarm would carry, and the
        // notification it posts takes the task's id, 4.
        Task task = task("Pay rent", Task.TYPE_GENERAL, false, System.currentTimeMillis() + HOUR);
        task.setId(4);
        app().sendBroadcast(Utils.generateIntentForTask(task, app()));
        settle();
        Notification due = shadowOf(notifications).getNotification(4);
        assertEquals("Due: Pay rent", shadowOf(due).getContentTitle());
        assertEquals("TaskReminder", due.getChannelId());
        assertTrue(notifications.getNotificationChannel("TaskReminder") != null);
    }

    @Test
    public void afterARebootTheDailyAlarmIsSetAgainAtTheSavedTime() throws Exception {
        // Boot has to read the time back from these two keys and set the daily alarm at 6:45.
        prefs().edit().putInt("hour", 6).putInt("minute", 45).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        assertDailyAlarmAt(6, 45);
    }

    @Test
    public void theWidgetListsTodaysUndoneTasksAndItsButtonAddsOne() throws Exception {
        // Report gets today's date at 14:30, while the other tasks have time 0.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 14);
        time.set(Calendar.MINUTE, 30);
        Task done = task("Done", Task.TYPE_WORK, false, 0);
        done.setCompleted(true);
        for (Task task : new Task[]{task("Report", Task.TYPE_WORK, false, time.getTimeInMillis()),
                task("Stretch", Task.TYPE_HABIT, false, 0), done, task("Tomorrow", Task.TYPE_FOOD, true, 0)}) {
            dao().insert(task);
        }
        // Of the four tasks the widget lists two, leaving out the done one and the one for
        // tomorrow.
        View widget = widget();
        ListView rows = widget.findViewById(R.id.list);
        assertEquals(2, rows.getAdapter().getCount());
        View report = rows.getAdapter().getView(0, null, rows);
        assertEquals("Report", text(report, R.id.task_description));
        assertEquals("Work", text(report, R.id.category));
        assertEquals(app().getColor(R.color.work), ((TextView) report.findViewById(R.id.category)).getCurrentTextColor());
        assertEquals("14:30", text(report, R.id.time_txt));
        assertEquals(View.VISIBLE, report.findViewById(R.id.alarm_icon).getVisibility());
        View stretch = rows.getAdapter().getView(1, null, rows);
        assertEquals("Habits", text(stretch, R.id.category));
        // Stretch, whose time is 0, shows neither a time nor the alarm icon, whereas Report shows
        // both.
        assertEquals(View.GONE, stretch.findViewById(R.id.time_txt).getVisibility());
        assertEquals(View.GONE, stretch.findViewById(R.id.alarm_icon).getVisibility());

        // The click starts the button's intent through the shadow; the tutorial flag is set before
        // MainActivity opens, so MainActivity goes to the new-task screen instead of the tutorial.
        widget.findViewById(R.id.add).performClick();
        prefs().edit().putBoolean("showed_tutorial", true).commit();
        Intent add = shadowOf(app()).getNextStartedActivity();
        Activity main = open(MainActivity.class, add).get();
        next(main, NewItemActivity.class);
    }

    @Test
    public void unknownCategoryCodesFallBackToGeneral() throws Exception {
        // 42 matches no known category code.
        dao().insert(task("Odd", 42, false, 0));
        ListView rows = widget().findViewById(R.id.list);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("None", text(row, R.id.category));
        assertEquals(app().getColor(R.color.general), ((TextView) row.findViewById(R.id.category)).getCurrentTextColor());
        // Mapping 42 to a category and back again gives TYPE_GENERAL.
        assertEquals(Task.TYPE_GENERAL, Task.getType(Task.getCategory(42)));
    }

    @Test
    public void aPastOneShotAlarmIsNotSetAndAPastRepeatingOneMovesADay() {
        // Two hours ago, so one day later is 22 hours from now.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.HOUR_OF_DAY, -2);
        long then = past.getTimeInMillis();
        Task task = task("Late", Task.TYPE_GENERAL, false, then);
        task.setId(9);
        // With false as the last argument, a past time sets no task alarm; with true, the time
        // moves on by exactly 24 hours.
        app().alarmHandler.createAlarm(past, 9, Utils.generateIntentForTask(task, app()), false);
        assertTrue(alarms(1).isEmpty());
        app().alarmHandler.updateAlarm(past, AlarmReceiver.DAILY_REQUEST_CODE, Utils.getDailyAlarmIntent(app()), Utils.getDailyAlarmIntent(app()), true);
        assertEquals(then + 24 * HOUR, alarms(0).get(0).triggerAtTime);
    }

    /** A home-screen widget of the app's provider, its views as the launcher shows them. */
    private static View widget() {
        // createWidget runs the provider's onUpdate for a new widget id, and getViewFor returns
        // the views built from the RemoteViews it passed to updateAppWidget.
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        return shadowOf(manager).getViewFor(shadowOf(manager).createWidget(ListWidgetProvider.class, R.layout.widget_list));
    }
}
