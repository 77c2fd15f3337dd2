package uk.obsavik.tomorrow;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import uk.obsavik.tomorrow.activities.MainActivity;
import uk.obsavik.tomorrow.database.TaskDao;
import uk.obsavik.tomorrow.database.TaskRoomDatabase;
import uk.obsavik.tomorrow.tasks.Task;
import uk.obsavik.tomorrow.util.TomorrowApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app Robolectric started from the manifest, its database, and the ways
 * a user or Android reaches its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final long HOUR = 60 * 60 * 1000;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** The app's start has rolled the (empty) lists over to today before a test adds tasks. */
    @Before
    public void startFresh() throws Exception {
        settle();
        ShadowFirebaseAnalytics.events.clear();
    }

    /** Each test gets the database of its own app, and its screens end with it. */
    @After
    public void closeDatabase() throws Exception {
        settle();
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        Field instance = TaskRoomDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        TaskRoomDatabase database = (TaskRoomDatabase) instance.get(null);
        if (database != null) {
            database.close();
        }
        instance.set(null, null);
    }

    protected static TomorrowApp app() {
        return (TomorrowApp) RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    protected static TaskDao dao() {
        return TaskRoomDatabase.getDatabase(app()).taskDao();
    }

    /** Lets the database's writes, Room's LiveData queries, the main looper and layout finish. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            TaskRoomDatabase.databaseWriteExecutor.submit(() -> { }).get();
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected static Task task(String description, int type, boolean tomorrow, long time) {
        Task task = new Task();
        task.setDescription(description);
        task.setTaskType(type);
        task.setForTomorrow(tomorrow);
        task.getTime().setTimeInMillis(time);
        return task;
    }

    /** Tomorrow at hour:minute, in millis. */
    protected static long tomorrowAt(int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_YEAR, 1);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time.getTimeInMillis();
    }

    /** The main screen as the launcher starts it, past the tutorial. */
    protected static ActivityController<MainActivity> startMain() throws Exception {
        prefs().edit().putBoolean("showed_tutorial", true).commit();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<MainActivity> main = open(MainActivity.class, launch);
        settle();
        return main;
    }

    protected static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    /**
     * The screen that an activity started, checked and created as Android would: from a parcelled
     * copy of the intent, so a task extra arrives as a copy.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        started.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T activity = open(type, Intent.CREATOR.createFromParcel(parcel)).get();
        parcel.recycle();
        if (started.requestCode >= 0) {
            shadowOf(activity).setCallingActivity(from.getComponentName());
        }
        return activity;
    }

    /** Hands a finished screen's result back to the activity that started it for one. */
    protected static void returnResult(Activity to, Activity from) throws Exception {
        settle();
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    protected static RecyclerView list(MainActivity main, int page) {
        return main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page)
                .getView().findViewById(R.id.list);
    }

    protected static RecyclerView.ViewHolder row(MainActivity main, int page, int position) {
        return list(main, page).findViewHolderForAdapterPosition(position);
    }

    /** The callback that ItemTouchHelper calls when a row is swiped or dragged. */
    protected static ItemTouchHelper.Callback touch(RecyclerView list) throws Exception {
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0));
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The view under root that shows this text, or null. */
    protected static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Sets the open time picker to hour:minute and presses OK. */
    protected static void pickTime(int hour, int minute) {
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The alarms that are set for AlarmReceiver's request type (0 daily, 1 task). */
    protected static List<ScheduledAlarm> alarms(int requestType) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("request_type", -1) == requestType) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** One daily alarm, at the next hour:minute to come, repeating each day. */
    protected static void assertDailyAlarmAt(int hour, int minute) {
        List<ScheduledAlarm> daily = alarms(0);
        assertEquals(1, daily.size());
        long wait = daily.get(0).triggerAtTime - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= 24 * HOUR);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.get(0).triggerAtTime);
        assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, daily.get(0).interval);
    }
}
