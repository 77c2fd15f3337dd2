/*
 * Holds one to-do item as a Room row and carries the category scheme used across the app. The
 * TYPE_ constants are the stored codes: getCategory turns a code into the display name that
 * TaskAdapter lowercases into a drawable name and AnalyticsManager logs, and getType maps a name
 * back to its code. The time field is stored as a millisecond count through CalendarConverter, and
 * the no-argument constructor sets it to 0, which TaskAdapter reads as no time set.
 */
package uk.obsavik.tomorrow.tasks;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import java.io.Serializable;
import java.util.Calendar;

import uk.obsavik.tomorrow.util.CalendarConverter;

/**
 * Room entity stored in the task table that TaskDao queries. Every field below maps to a column, so
 * renaming a column name needs a schema migration.
 */
@Entity(tableName = "task")
public class Task implements Serializable
{
    /**
     * These codes are written to task_type, so renumbering them changes what existing rows mean,
     * and getType and getCategory must stay in step with this list.
     */
    public static final int TYPE_GENERAL = 0;
    public static final int TYPE_CHORE = 1;
    public static final int TYPE_FOOD = 2;
    public static final int TYPE_HABIT = 3;
    public static final int TYPE_RELATIONSHIP = 4;
    public static final int TYPE_TRAVEL = 5;
    public static final int TYPE_WORK = 6;
    public static final int TYPE_HIGH_PRIORITY = 7;

    @PrimaryKey(autoGenerate = true)
    private int id;

    @ColumnInfo(name = "task_type")
    private int taskType;

    @ColumnInfo(name = "done")
    private boolean completed;

    @ColumnInfo(name = "description")
    private String description;

    /**
     * Column dayIndex holds a boolean: true puts the task on tomorrow's list and false puts it on
     * today's.
     */
    @ColumnInfo(name = "dayIndex")
    private boolean forTomorrow;

    /**
     * Column priority holds the task's index within its list, not an importance level.
     */
    @ColumnInfo(name = "priority")
    private int listPosition;

    @ColumnInfo(name = "done_time")
    private long doneTime;

    @ColumnInfo(name = "starred")
    private boolean starred;

    @ColumnInfo(name = "time_long")
    @TypeConverters({CalendarConverter.class})
    private Calendar time;


    public Calendar getTime()
    {
        return time;
    }

    public void setTime(Calendar time)
    {
        this.time = time;
    }

    /**
     * Epoch 0 marks "no time", and TaskAdapter hides the time row for any value not above 0.
     */
    public Task()
    {
        time = Calendar.getInstance();
        time.setTimeInMillis(0);
    }

    public boolean isForTomorrow()
    {
        return forTomorrow;
    }

    public void setForTomorrow(boolean forTomorrow)
    {
        this.forTomorrow = forTomorrow;
    }

    public int getId()
    {
        return id;
    }

    /**
     * This constructor leaves id and listPosition at 0 and time at null until setTime is called.
     * Room's autoGenerate insert treats an id of 0 as unset and assigns a new one.
     */
    public Task(int taskType, String description, boolean completed, boolean forTomorrow)
    {
        this.taskType = taskType;
        this.description = description;
        this.completed = completed;
        this.forTomorrow = forTomorrow;
    }

    public int getTaskType()
    {
        return taskType;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean isCompleted()
    {
        return completed;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setTaskType(int taskType)
    {
        this.taskType = taskType;
    }

    public void setCompleted(boolean completed)
    {
        this.completed = completed;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }


    /**
     * Matches the exact, case-sensitive display names returned by getCategory. Any other string,
     * including "General" and "None", falls to TYPE_GENERAL, and a null category throws
     * NullPointerException from the string switch.
     */
    public static int getType(String category)
    {
        switch (category)
        {
            case "Food":
                return Task.TYPE_FOOD;
            case "Habits":
                return Task.TYPE_HABIT;
            case "Relationships":
                return Task.TYPE_RELATIONSHIP;
            case "Travel":
                return Task.TYPE_TRAVEL;
            case "Work":
                return Task.TYPE_WORK;
            case "Priority":
                return Task.TYPE_HIGH_PRIORITY;
            case "Chores":
                return Task.TYPE_CHORE;
            default:
                return Task.TYPE_GENERAL;
        }
    }


    public long getDoneTime()
    {
        return doneTime;
    }

    public void setDoneTime(long doneTime)
    {
        this.doneTime = doneTime;
    }

    public boolean isStarred()
    {
        return starred;
    }

    public void setStarred(boolean starred)
    {
        this.starred = starred;
    }

    public int getListPosition()
    {
        return listPosition;
    }

    public void setListPosition(int listPosition)
    {
        this.listPosition = listPosition;
    }

    /**
     * doneTime and starred are not part of this text.
     */
    @Override
    public String toString()
    {
        return "Task{" +
                "id=" + id +
                ", taskType=" + taskType +
                ", description='" + description + '\'' +
                ", completed=" + completed +
                ", forTomorrow=" + forTomorrow +
                ", listPosition=" + listPosition +
                ", time=" + time +
                '}';
    }

    /**
     * Any code outside 0 to 7 yields "None". For example, TYPE_RELATIONSHIP (4) gives
     * "Relationships", which getType maps back to 4, while an unknown code such as 9 gives "None"
     * and comes back as TYPE_GENERAL.
     */
    public static String getCategory(int type)
    {
        switch (type)
        {
            case TYPE_CHORE:
                return "Chores";
            case TYPE_HABIT:
                return "Habits";
            case TYPE_WORK:
                return "Work";
            case TYPE_GENERAL:
                return "General";
            case TYPE_TRAVEL:
                return "Travel";
            case TYPE_RELATIONSHIP:
                return "Relationships";
            case TYPE_FOOD:
                return "Food";
            case TYPE_HIGH_PRIORITY:
                return "Priority";
            default:
                return "None";
        }
    }
}
