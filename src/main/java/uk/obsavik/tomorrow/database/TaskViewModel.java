package uk.obsavik.tomorrow.database;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;
import java.util.concurrent.ExecutionException;

import uk.obsavik.tomorrow.tasks.Task;

/**
 * Gives MainActivity the two lists as LiveData and runs its changes on the database's write
 * executor.
 */
public class TaskViewModel extends AndroidViewModel
{
    private final TaskDao taskDao;
    private final LiveData<List<Task>> todayTasks;
    private final LiveData<List<Task>> tomorrowTasks;

    public TaskViewModel(Application application)
    {
        super(application);
        taskDao = TaskRoomDatabase.getDatabase(application).taskDao();
        todayTasks = taskDao.getTodayTasks();
        tomorrowTasks = taskDao.getTomorrowTasks();
    }

    public LiveData<List<Task>> getTodayTasks()
    {
        return todayTasks;
    }

    public LiveData<List<Task>> getTomorrowTasks()
    {
        return tomorrowTasks;
    }

    /**
     * Waits for the insert, which keeps its place among the queued writes, so the task has its row
     * id when this returns.
     */
    public void insert(Task task)
    {
        try
        {
            TaskRoomDatabase.databaseWriteExecutor.submit(() -> task.setId((int) taskDao.insert(task))).get();
        }
        catch (InterruptedException | ExecutionException e)
        {
            throw new RuntimeException(e);
        }
    }

    public void update(Task task)
    {
        TaskRoomDatabase.databaseWriteExecutor.execute(() -> taskDao.update(task));
    }

    public void delete(Task task)
    {
        TaskRoomDatabase.databaseWriteExecutor.execute(() -> taskDao.delete(task));
    }

    public void updateAllTasks(List<Task> tasks)
    {
        TaskRoomDatabase.databaseWriteExecutor.execute(() -> taskDao.updateAllTasks(tasks));
    }
}
