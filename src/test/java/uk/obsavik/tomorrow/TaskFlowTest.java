/*
 * Drives the main screen and its new-task screen the way a user would, with clicks, swipes, drags
 * and picked times, and then checks three outcomes. These are the tasks stored through dao(), the
 * rows shown in the two lists, and the alarms scheduled for those tasks. Page 0 lists today's
 * tasks and page 1 tomorrow's, and tasks made with task(..., true, ...) show up on page 1.
 * Analytics checks read ShadowFirebaseAnalytics.events by event name. That map is static and keyed
 * by name, so a later event with the same name replaces an earlier one.
 */
package uk.obsavik.tomorrow;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.obsavik.tomorrow.activities.MainActivity;
import uk.obsavik.tomorrow.activities.NewItemActivity;
import uk.obsavik.tomorrow.tasks.Task;
import uk.obsavik.tomorrow.tasks.TaskAdapter;
import uk.obsavik.tomorrow.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding, editing, completing, deleting, moving and reordering tasks on the main screen and its
 * new-task screen, with the analytics events they log.
 */
public class TaskFlowTest extends AppTestBase {

    @Test
    public void addingATaskForTomorrowSavesItShowsItAndSetsItsAlarm() throws Exception {
        MainActivity main = startMain().get();
        // Category 1 is the second child of the category grid, and the assertion below shows it is
        // saved as TYPE_FOOD.
        addForTomorrow(main, "Buy bread", 1, 9, 30);

        Task saved = dao().getTomorrowTasksSync().get(0);
        assertEquals("Buy bread", saved.getDescription());
        assertEquals(Task.TYPE_FOOD, saved.getTaskType());
        // Dividing the milliseconds by 60000 compares whole minutes, so seconds and milliseconds
        // left over from the picker are ignored.
        assertEquals(tomorrowAt(9, 30) / 60000, saved.getTime().getTimeInMillis() / 60000);
        View row = row(main, 1, 0).itemView;
        assertEquals("Buy bread", text(row, R.id.task_description));
        // The hour is shown without a leading zero, so 9:30 appears as "9:30" and not "09:30".
        assertEquals("9:30", text(row, R.id.time_txt));
        assertNotNull(((ImageView) row.findViewById(R.id.type_image)).getDrawable());
        // The alarm fires at exactly the stored millisecond time of the task, not only within the
        // same minute.
        assertEquals(saved.getTime().getTimeInMillis(), alarms(1).get(0).triggerAtTime);

        Bundle logged = ShadowFirebaseAnalytics.events.get("add_task");
        assertEquals("Food", logged.getString("Category"));
        assertEquals("Tomorrow", logged.getString("List"));
        // "Buy bread" is 9 characters long, because the space is counted.
        assertEquals(9, logged.getInt("DescriptionLength"));
    }

    @Test
    public void eachAddedTaskHasAnAlarmOfItsOwnThatARenameUpdates() throws Exception {
        MainActivity main = startMain().get();
        addForTomorrow(main, "Buy milk", 1, 23, 30);
        addForTomorrow(main, "Water plants", 6, 23, 55);
        assertEquals(2, alarms(1).size());
        // Alarm request codes are compared with task ids, and the intent's description with the
        // task's, so every task must have one alarm that carries its own text.
        assertEquals(tomorrowTasks(), alarmedTasks());

        row(main, 1, 0).itemView.performClick();
        NewItemActivity edit = next(main, NewItemActivity.class);
        ((EditText) edit.findViewById(R.id.task)).setText("Call gran");
        edit.findViewById(R.id.done_btn).performClick();
        returnResult(main, edit);
        assertTrue(tomorrowTasks().containsValue("Call gran"));
        // The maps must still be equal after the rename, so the alarm for that id now carries
        // "Call gran" and no alarm is left for another id.
        assertEquals(tomorrowTasks(), alarmedTasks());
    }

    @Test
    public void aBlankDescriptionIsRefusedAndLeavesTheTasksDayAlone() throws Exception {
        MainActivity main = startMain().get();
        main.findViewById(R.id.fab).performClick();
        NewItemActivity add = next(main, NewItemActivity.class);
        ((EditText) add.findViewById(R.id.task)).setText("   ");
        add.findViewById(R.id.tomorrow).performClick();
        settle();
        // The error text is shown on the add screen, and that screen stays open instead of
        // finishing.
        assertNotNull(find(add.getWindow().getDecorView(), "Enter a valid description of your task"));
        assertFalse(add.isFinishing());
        assertTrue(dao().getTomorrowTasksSync().isEmpty());

        ((EditText) add.findViewById(R.id.task)).setText("Dentist");
        add.findViewById(R.id.time_btn).performClick();
        pickTime(9, 30);
        add.findViewById(R.id.tomorrow).performClick();
        returnResult(main, add);
        assertEquals(tomorrowAt(9, 30) / 60000, dao().getTomorrowTasksSync().get(0).getTime().getTimeInMillis() / 60000);
    }

    @Test
    public void editingATaskSavesItAndMovesItsAlarm() throws Exception {
        Task task = saveWithAlarm(task("Call mum", Task.TYPE_RELATIONSHIP, true, tomorrowAt(8, 0)));
        MainActivity main = startMain().get();
        row(main, 1, 0).itemView.performClick();
        NewItemActivity edit = next(main, NewItemActivity.class);
        // The edit screen opens already filled with the task's current description.
        assertEquals("Call mum", text(edit.findViewById(android.R.id.content), R.id.task));
        ((EditText) edit.findViewById(R.id.task)).setText("Call dad");
        edit.findViewById(R.id.time_btn).performClick();
        pickTime(18, 15);
        edit.findViewById(R.id.done_btn).performClick();
        returnResult(main, edit);

        Task saved = dao().getTomorrowTasksSync().get(0);
        // The id is unchanged, so the edit updated the existing row rather than adding a new one.
        assertEquals(task.getId(), saved.getId());
        assertEquals("Call dad", saved.getDescription());
        assertEquals(tomorrowAt(18, 15) / 60000, saved.getTime().getTimeInMillis() / 60000);
        // Only one alarm remains, so the 8:00 alarm was replaced by the 18:15 one and not kept
        // next to it.
        assertEquals(1, alarms(1).size());
        assertEquals(saved.getTime().getTimeInMillis(), alarms(1).get(0).triggerAtTime);
        assertTrue(ShadowFirebaseAnalytics.events.containsKey("changed_task"));
    }

    /** The edit screen gets a copy whose list position is stale once a swipe shortened the list. */
    @Test
    public void anEditAfterASwipeCancelsTheOldAlarmOfTheEditedTask() throws Exception {
        List<Task> tasks = new ArrayList<>();
        // Three tomorrow tasks at 8:00, 9:00 and 10:00, stored at positions 0, 1 and 2, each with
        // its own alarm.
        for (int n = 0; n < 3; n++) {
            Task task = task("Task " + n, Task.TYPE_GENERAL, true, tomorrowAt(8 + n, 0));
            task.setListPosition(n);
            tasks.add(saveWithAlarm(task));
        }
        MainActivity main = startMain().get();
        // On the tomorrow page a swipe to END deletes, so "Task 0" goes and two rows remain: "Task
        // 1" and "Task 2".
        swipe(main, 1, ItemTouchHelper.END);
        settle();
        // Row 1 is now "Task 2", but its stored list position is still 2 in a list of two rows.
        row(main, 1, 1).itemView.performClick();
        NewItemActivity edit = next(main, NewItemActivity.class);
        edit.findViewById(R.id.time_delete).performClick();
        edit.findViewById(R.id.done_btn).performClick();
        returnResult(main, edit);

        // Deleting the time stores 0, and the second remaining tomorrow task is the one that was
        // edited.
        assertEquals(0, dao().getTomorrowTasksSync().get(1).getTime().getTimeInMillis());
        // The alarm of the edited task ("Task 2") must be cancelled, while "Task 1" at row 0 keeps
        // its alarm.
        assertFalse(alarmedTasks().containsKey(tasks.get(2).getId()));
        assertTrue(alarmedTasks().containsKey(tasks.get(1).getId()));
    }

    @Test
    public void deletingFromTheEditScreenRemovesTheTask() throws Exception {
        // With false and time 0 the task lands on the today page with no time set.
        dao().insert(task("Old plan", Task.TYPE_GENERAL, false, 0));
        MainActivity main = startMain().get();
        row(main, 0, 0).itemView.performClick();
        NewItemActivity edit = next(main, NewItemActivity.class);
        edit.findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(main, edit);
        assertTrue(dao().getTodayTasksSync().isEmpty());
        assertEquals(0, list(main, 0).getAdapter().getItemCount());
    }

    @Test
    public void completingATaskStrikesItAndCancelsItsAlarmUntilItIsUndone() throws Exception {
        saveWithAlarm(task("Run", Task.TYPE_HABIT, true, tomorrowAt(7, 0)));
        MainActivity main = startMain().get();
        row(main, 1, 0).itemView.findViewById(R.id.checkbox).performClick();
        settle();
        assertTrue(dao().getTomorrowTasksSync().get(0).isCompleted());
        TextView description = row(main, 1, 0).itemView.findViewById(R.id.task_description);
        assertTrue((description.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // A completed task is drawn struck through and in grey_500.
        assertEquals(main.getColor(R.color.grey_500), description.getCurrentTextColor());
        // Completing the task cancels its alarm.
        assertTrue(alarms(1).isEmpty());
        assertTrue(ShadowFirebaseAnalytics.events.containsKey("complete_task"));

        row(main, 1, 0).itemView.findViewById(R.id.checkbox).performClick();
        settle();
        assertFalse(dao().getTomorrowTasksSync().get(0).isCompleted());
        description = row(main, 1, 0).itemView.findViewById(R.id.task_description);
        assertEquals(0, description.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // Unchecking the task sets its alarm again at the original 7:00.
        assertEquals(tomorrowAt(7, 0) / 60000, alarms(1).get(0).triggerAtTime / 60000);
    }

    @Test
    public void swipingATodayTaskToTheStartDeletesItAndUndoPutsItBack() throws Exception {
        dao().insert(task("Tidy desk", Task.TYPE_CHORE, false, 0));
        MainActivity main = startMain().get();
        // On the today page a swipe to START deletes the task.
        swipe(main, 0, ItemTouchHelper.START);
        settle();
        assertTrue(dao().getTodayTasksSync().isEmpty());
        View snackbar = find(main.getWindow().getDecorView(), "Deleted this task");
        assertNotNull(snackbar);
        // The delete event records "Swipe" as the way the task was deleted.
        assertEquals("Swipe", ShadowFirebaseAnalytics.events.get("delete_task").getString("DeleteMethod"));

        // The snackbar's Undo puts the deleted task back with its description.
        find(main.getWindow().getDecorView(), "Undo").performClick();
        settle();
        assertEquals("Tidy desk", dao().getTodayTasksSync().get(0).getDescription());
    }

    @Test
    public void swipingATodayTaskToTheEndMovesItAndItsTimeToTomorrow() throws Exception {
        // The time is set an hour from now, so it is still ahead when the task is moved.
        long time = System.currentTimeMillis() + HOUR;
        dao().insert(task("Post letter", Task.TYPE_GENERAL, false, time));
        MainActivity main = startMain().get();
        swipe(main, 0, ItemTouchHelper.END);
        settle();
        assertTrue(dao().getTodayTasksSync().isEmpty());
        Task moved = dao().getTomorrowTasksSync().get(0);
        // Moving to tomorrow shifts the stored time by exactly 24 * HOUR rather than working it
        // out again from the clock, and the alarm moves with it.
        assertEquals(time + 24 * HOUR, moved.getTime().getTimeInMillis());
        assertEquals(time + 24 * HOUR, alarms(1).get(0).triggerAtTime);
        assertEquals("Post letter", text(row(main, 1, 0).itemView, R.id.task_description));
    }

    @Test
    public void onTheTomorrowPageTheSwipesAreMirrored() throws Exception {
        // Both tasks start on the tomorrow page, and "Drop" is row 0.
        dao().insert(task("Drop", Task.TYPE_GENERAL, true, 0));
        dao().insert(task("Bring forward", Task.TYPE_GENERAL, true, 0));
        MainActivity main = startMain().get();
        // END on the tomorrow page deletes "Drop", which leaves "Bring forward" at row 0.
        swipe(main, 1, ItemTouchHelper.END);
        settle();
        // START on the tomorrow page moves the task to today, the mirror of END on the today page.
        swipe(main, 1, ItemTouchHelper.START);
        settle();
        assertTrue(dao().getTomorrowTasksSync().isEmpty());
        assertEquals("Bring forward", dao().getTodayTasksSync().get(0).getDescription());
        assertEquals(1, dao().getTodayTasksSync().size());
    }

    @Test
    public void aDraggedOrderIsKeptAfterThePauseAndReload() throws Exception {
        for (String description : new String[]{"A", "B", "C"}) {
            dao().insert(task(description, Task.TYPE_GENERAL, false, 0));
        }
        ActivityController<MainActivity> controller = startMain();
        RecyclerView list = list(controller.get(), 0);
        // Dragging row 0 ("A") onto row 2 gives the order B, C, A.
        touch(list).onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        // Pausing and then resuming makes the new order get stored and then reloaded, and the
        // checks below read both the database and the adapter's list.
        controller.pause();
        settle();
        controller.resume();
        settle();
        assertEquals("[B, C, A]", descriptions(dao().getTodayTasksSync()));
        List<Task> shown = ((TaskAdapter) list.getAdapter()).getTaskList();
        assertEquals("[B, C, A]", descriptions(shown));
        // A's stored list position now equals its index in the list, which is 2.
        assertEquals(2, shown.get(2).getListPosition());
    }

    /** Sets a task's time, category and list on the new-task screen that the round button opens. */
    private static void addForTomorrow(MainActivity main, String description, int category, int hour, int minute)
            throws Exception {
        // Adds a task for tomorrow through the round button, with the given description, category
        // child index and time, and waits for the result to reach the main screen.
        main.findViewById(R.id.fab).performClick();
        NewItemActivity add = next(main, NewItemActivity.class);
        ((EditText) add.findViewById(R.id.task)).setText(description);
        ((ViewGroup) add.findViewById(R.id.category_grid)).getChildAt(category).performClick();
        add.findViewById(R.id.time_btn).performClick();
        pickTime(hour, minute);
        add.findViewById(R.id.tomorrow).performClick();
        returnResult(main, add);
    }

    /** Saves the task, with the alarm the app sets for it. */
    private static Task saveWithAlarm(Task task) {
        // The id returned by insert is set on the task before the alarm is made, so the alarm's
        // request code and intent match the stored task.
        task.setId((int) dao().insert(task));
        app().alarmHandler.createAlarm(task.getTime(), task.getId(), Utils.generateIntentForTask(task, app()), false);
        return task;
    }

    private static void swipe(MainActivity main, int page, int direction) throws Exception {
        // The swipe always acts on row 0 of the page's list, passing the direction straight to the
        // touch callback.
        touch(list(main, page)).onSwiped(row(main, page, 0), direction);
    }

    /**
     * Maps each tomorrow task's id to its description, in the same shape as alarmedTasks() so the
     * two maps can be compared with equals.
     */
    private static Map<Integer, String> tomorrowTasks() {
        Map<Integer, String> tasks = new HashMap<>();
        for (Task task : dao().getTomorrowTasksSync()) {
            tasks.put(task.getId(), task.getDescription());
        }
        return tasks;
    }

    /** The task alarms' request codes with the descriptions that their notifications would show. */
    private static Map<Integer, String> alarmedTasks() {
        Map<Integer, String> alarmed = new HashMap<>();
        for (ScheduledAlarm alarm : alarms(1)) {
            ShadowPendingIntent operation = shadowOf(alarm.operation);
            // Two alarms with the same request code would fall into one map entry, so comparing
            // maps checks ids and texts but not how many alarms there are.
            alarmed.put(operation.getRequestCode(), operation.getSavedIntent().getStringExtra("description"));
        }
        return alarmed;
    }

    private static String descriptions(List<Task> tasks) {
        List<String> descriptions = new ArrayList<>();
        for (Task task : tasks) {
            descriptions.add(task.getDescription());
        }
        // List.toString gives strings such as "[B, C, A]", which the order checks compare against.
        return descriptions.toString();
    }
}
