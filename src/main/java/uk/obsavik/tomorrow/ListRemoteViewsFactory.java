/*
 * Feeds the rows of a home-screen widget's list from the task database. On onCreate and on every
 * onDataSetChanged it replaces the in-memory tasks list with a synchronous getUndoneTasksToday
 * query. getCount and getViewAt then read that same list, so the host must load it before it asks
 * for rows. Each row shows the task description, a category label tinted by task type, and a time
 * with an alarm icon only when the task has a time set.
 */
package uk.obsavik.tomorrow;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

import uk.obsavik.tomorrow.database.TaskRoomDatabase;
import uk.obsavik.tomorrow.tasks.Task;
import uk.obsavik.tomorrow.util.Utils;

import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;

/**
 * A new instance is built by ListWidgetService for each list request, using the application
 * context and the request's intent.
 */
class ListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context mContext;
    /**
     * Read from the request intent, with INVALID_APPWIDGET_ID as the default when the extra is
     * absent.
     */
    private int mAppWidgetId;

    /**
     * Starts empty, so getCount returns 0 until onCreate has loaded the tasks.
     */
    private List<Task> tasks = new ArrayList<>();

    public ListRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
        TaskRoomDatabase db = TaskRoomDatabase.getDatabase(mContext);
        // The query result replaces the list reference rather than being merged into it, so rows
        // always reflect the latest query.
        tasks = db.taskDao().getUndoneTasksToday();
    }

    @Override
    public void onDestroy() {
        // Emptying the list makes getCount report 0 if the host asks again after destruction.
        tasks.clear();
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // position must be in the range 0 to getCount() - 1 of the list as it was at the last
        // reload.
        Task task = tasks.get(position);

        RemoteViews listRow = new RemoteViews(mContext.getPackageName(), R.layout.widget_item);

        listRow.setTextViewText(R.id.task_description, task.getDescription());

        listRow.setTextViewText(R.id.category, Task.getCategory(task.getTaskType()));

        // This holds a colour resource id, not a colour, and is resolved on the setTextColor line
        // below; any type not matched here, including an unknown one, gets the general colour.
        int typeColor;
        switch (task.getTaskType()) {
            case Task.TYPE_WORK:
                typeColor = R.color.work;
                break;
            case Task.TYPE_HABIT:
                typeColor = R.color.habit;
                break;
            case Task.TYPE_CHORE:
                typeColor = R.color.chore;
                break;
            case Task.TYPE_FOOD:
                typeColor = R.color.food;
                break;
            case Task.TYPE_RELATIONSHIP:
                typeColor = R.color.relationship;
                break;
            case Task.TYPE_TRAVEL:
                typeColor = R.color.travel;
                break;
            case Task.TYPE_HIGH_PRIORITY:
                typeColor = R.color.priority;
                break;
            default:
                typeColor = R.color.general;
                break;
        }
        listRow.setTextColor(R.id.category, mContext.getResources().getColor(typeColor));

        // A time of 0 millis marks a task without a time; for one set to 09:05, formatTime(9, 5)
        // fills the text and both views show, otherwise both are GONE so they take no space.
        if (task.getTime().getTimeInMillis() > 0) {
            listRow.setTextViewText(R.id.time_txt, Utils.formatTime(task.getTime().get(HOUR_OF_DAY),
                    task.getTime().get(MINUTE)));
            listRow.setViewVisibility(R.id.alarm_icon, View.VISIBLE);
            listRow.setViewVisibility(R.id.time_txt, View.VISIBLE);
        } else {
            listRow.setViewVisibility(R.id.alarm_icon, View.GONE);
            listRow.setViewVisibility(R.id.time_txt, View.GONE);
        }

        return listRow;
    }

    @Override
    public void onDataSetChanged() {
        TaskRoomDatabase db = TaskRoomDatabase.getDatabase(mContext);
        // The same query as onCreate, so a data-set change refresh picks up tasks added, completed
        // or moved since the last load.
        tasks = db.taskDao().getUndoneTasksToday();
    }

    @Override
    public int getViewTypeCount() {
        // Every row is inflated from the single widget_item layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so an id names whichever task currently sits at that index.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

}
