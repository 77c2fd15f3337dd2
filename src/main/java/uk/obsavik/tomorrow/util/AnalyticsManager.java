/*
 * Logs app events to Firebase Analytics, one named event per call, with a Bundle of parameters
 * built from the Task where one is given. TomorrowApp creates one instance in onCreate.
 */
package uk.obsavik.tomorrow.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import uk.obsavik.tomorrow.tasks.Task;

public class AnalyticsManager
{
    private final FirebaseAnalytics firebaseAnalytics;

    public AnalyticsManager(Context context)
    {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        System.out.println("Analytics Manager running");
    }

    public void addTask(Task task)
    {
        Bundle bundle =  new Bundle();
        // Only the length of the description is logged, not its text, and a null description would
        // throw here.
        bundle.putInt("DescriptionLength", task.getDescription().length());
        bundle.putString("Category", Task.getCategory(task.getTaskType()));

        // "List" records which list the task was added to, Tomorrow or Today, read from
        // forTomorrow.
        if (task.isForTomorrow())
            bundle.putString("List", "Tomorrow");
        else bundle.putString("List", "Today");
        firebaseAnalytics.logEvent("add_task", bundle);
    }

    public void completeTask(Task task)
    {
        Bundle bundle =  new Bundle();
        bundle.putString("Category", Task.getCategory(task.getTaskType()));
        firebaseAnalytics.logEvent("complete_task", bundle);
    }

    public void completeTutorial()
    {
        Bundle bundle =  new Bundle();
        firebaseAnalytics.logEvent("complete_tutorial", bundle);
    }

    public void changedTask()
    {
        Bundle bundle =  new Bundle();
        firebaseAnalytics.logEvent("changed_task", bundle);
    }

    public void deletedTask(Task task, String method)
    {
        Bundle bundle =  new Bundle();

        if (task.isForTomorrow())
            bundle.putString("List", "Tomorrow");
        else bundle.putString("List", "Today");
        // method is logged exactly as the caller passes it, to record how the delete was made.
        bundle.putString("DeleteMethod", method);

        firebaseAnalytics.logEvent("delete_task", bundle);
    }

}
