package uk.obsavik.tomorrow.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.obsavik.tomorrow.tasks.Task;

/**
 * The app's one Room database. Writes go through databaseWriteExecutor, one at a time in the order
 * they are made. Main-thread reads are allowed because the widget's factory reads in onCreate,
 * which Android calls on the main thread.
 */
@Database(entities = {Task.class}, version = 1, exportSchema = false)
public abstract class TaskRoomDatabase extends RoomDatabase
{
    public static final ExecutorService databaseWriteExecutor = Executors.newSingleThreadExecutor();
    private static volatile TaskRoomDatabase INSTANCE;

    public abstract TaskDao taskDao();

    public static TaskRoomDatabase getDatabase(Context context)
    {
        if (INSTANCE == null)
        {
            synchronized (TaskRoomDatabase.class)
            {
                if (INSTANCE == null)
                {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), TaskRoomDatabase.class, "task_database")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
