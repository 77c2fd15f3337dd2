/*
 * Room data access for Task rows, which are split into today (dayIndex 0) and tomorrow (dayIndex
 * 1). Each day's list comes both as LiveData for observers and as a plain List for synchronous
 * callers. Room refuses to run the synchronous queries on the main thread.
 */
package uk.obsavik.tomorrow.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import uk.obsavik.tomorrow.tasks.Task;

@Dao
public interface TaskDao {


    /**
     * Tasks not yet done sort before finished ones, then by done_time, starred and priority, all
     * in ascending order.
     */
    @Query("SELECT * FROM task WHERE dayIndex=0 ORDER BY done,done_time,starred,priority")
    LiveData<List<Task>> getTodayTasks();

    @Query("SELECT * FROM task WHERE dayIndex=0 ORDER BY done,done_time,starred,priority")
    List<Task> getTodayTasksSync();

    @Query("SELECT * FROM task WHERE dayIndex=1 ORDER BY done,done_time,starred,priority")
    LiveData<List<Task>> getTomorrowTasks();

    @Query("SELECT * FROM task WHERE dayIndex=1 ORDER BY done,done_time,starred,priority")
    List<Task> getTomorrowTasksSync();

    /**
     * Only today's unfinished tasks are returned, with no ordering.
     */
    @Query("SELECT * FROM task WHERE done=0 AND dayIndex=0")
    List<Task> getUndoneTasksToday();

    /**
     * Returns the new row's id.
     */
    @Insert
    long insert(Task task);

    @Delete
    void delete(Task task);

    @Update
    void update(Task task);

    @Update
    void updateAllTasks(List<Task> tasks);

    /**
     * Removes finished tasks from both days.
     */
    @Query("DELETE FROM task WHERE done=1")
    void deleteDoneTasks();
}
