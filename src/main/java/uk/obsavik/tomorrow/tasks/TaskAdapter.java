/*
 * Binds a list of Task objects to item_task rows in a RecyclerView. The owner supplies the list
 * through setTaskList and a ClickListener through setOnClick, and row and checkbox taps are
 * forwarded to that listener with the adapter position at click time. Each bind shows the
 * description and the category icon, loaded with Glide from a drawable named after the category.
 * Completed tasks and past reminder times are struck through and greyed. taskMovedInList reorders
 * the in-memory list and tells the view about the move.
 */
package uk.obsavik.tomorrow.tasks;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import uk.obsavik.tomorrow.R;
import uk.obsavik.tomorrow.databinding.ItemTaskBinding;
import uk.obsavik.tomorrow.util.Utils;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> {
    private ArrayList<Task> taskList;
    private final Context context;
    /**
     * Resolved once from the theme in the constructor and used as the normal text colour for
     * unfinished descriptions and for times not yet passed.
     */
    private final int colorPrimary;
    /**
     * Must be set with setOnClick before the user taps a row or checkbox, because the click
     * lambdas call it directly.
     */
    private ClickListener onClick;

    public TaskAdapter(Context context) {
        this.context = context;
        taskList = new ArrayList<>();
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        colorPrimary = typedValue.data;
    }


    /**
     * The list passed in must really be an ArrayList, or the cast throws ClassCastException. The
     * adapter keeps the caller's list object itself, not a copy.
     */
    public void setTaskList(List<Task> taskList) {
        // Update the list
        this.taskList = (ArrayList<Task>) taskList;
        //Notify change
        notifyDataSetChanged();
    }

    public ArrayList<Task> getTaskList() {
        return taskList;
    }

    public Task getTaskAtPosition(int position) {
        return taskList.get(position);
    }

    // Usually involves inflating a layout from XML and returning the holder
    @NonNull
    @Override
    public TaskAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View taskView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false);
        // Return a new holder instance
        return new ViewHolder(taskView);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(@NonNull TaskAdapter.ViewHolder holder, int position) {
        Task currentTask = taskList.get(position);

        //Set text to the description
        holder.binding.taskDescription.setText(currentTask.getDescription());
        //Set type image
        int id = context.getResources().getIdentifier(
                Task.getCategory(currentTask.getTaskType()).toLowerCase(),
                "drawable", context.getPackageName());
        // The drawable name is the lowercased category, for example TYPE_CHORE gives "Chores" and
        // then "chores". getIdentifier returns 0 when no drawable of that name exists, as for
        // "none".
        Glide.with(context)
                .load(id)
                .into(holder.binding.typeImage);

        // Set checked or not checked
        holder.binding.checkbox.setChecked(currentTask.isCompleted());
        // Both branches set the flags and colour explicitly because RecyclerView reuses holders.
        // Without the else branch, a recycled row from a completed task would keep its
        // strike-through.
        if (currentTask.isCompleted()) {
            //Strikethough text
            holder.binding.taskDescription
                    .setPaintFlags(holder.binding.taskDescription.getPaintFlags() |
                            Paint.STRIKE_THRU_TEXT_FLAG);
            holder.binding.taskDescription.setTextColor(context.getResources().getColor(R.color.grey_500));
        } else {
            holder.binding.taskDescription.setPaintFlags(holder.binding.taskDescription.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.binding.taskDescription.setTextColor(colorPrimary);
        }

        // Set the checkbox listener
        holder.binding.checkbox.setOnClickListener(view -> {
            // Reads the position at click time rather than the bound position, since rows can move
            // after binding. The checkbox has already toggled by the time this runs, so isChecked
            // is the new state.
            onClick.onItemChecked(holder.getAdapterPosition(), currentTask, holder.binding.checkbox.isChecked());
        });

        Calendar time = currentTask.getTime();
        // A time of 0, the Task default, means no reminder, and the alarm row is hidden.
        if (time.getTimeInMillis() > 0) {
            // Set the time text and show it
            int hour = time.get(Calendar.HOUR_OF_DAY);
            int minute = time.get(Calendar.MINUTE);
            holder.binding.timeTxt.setText(Utils.formatTime(hour, minute));
            holder.binding.alarmView.setVisibility(View.VISIBLE);
            // A time earlier than now is struck through and grey. For example, a reminder at 9:30
            // viewed at 10:00 the same day is shown struck through.
            if (currentTask.getTime().compareTo(Calendar.getInstance()) < 0) {
                //Strikethough text
                holder.binding.timeTxt
                        .setPaintFlags(holder.binding.timeTxt.getPaintFlags() |
                                Paint.STRIKE_THRU_TEXT_FLAG);
                holder.binding.timeTxt.setTextColor(context.getResources().getColor(R.color.grey_500));
            } else {
                // Remove strikethrough
                holder.binding.timeTxt
                        .setPaintFlags(holder.binding
                                .timeTxt
                                .getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.binding.timeTxt.setTextColor(colorPrimary);
            }
        } else {
            holder.binding.alarmView.setVisibility(View.GONE);
        }


        // Set the item click listener
        holder.binding.getRoot().setOnClickListener(view -> {
            onClick.onItemClick(holder.getAdapterPosition(),currentTask);
        });

    }

    @Override
    public int getItemCount() {
        return taskList.size();
    }

    /**
     * remove matches by equals, which Task does not override, so it finds this exact object. Only
     * the in-memory order changes here, and no listPosition is updated. For example, moving B from
     * 1 to 3 in [A,B,C,D,E] first gives [A,C,D,E], and inserting at 3 then gives [A,C,D,B,E].
     */
    public void taskMovedInList(Task origin, int originalPosition, int destinationPosition) {
        // Update the taskList
        taskList.remove(origin);
        taskList.add(destinationPosition, origin);
        notifyItemMoved(originalPosition, destinationPosition);
    }

    public void setOnClick(ClickListener listener) {
        this.onClick = listener;
    }

    // Creates and holds the UI elements
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Created once per holder and reused on every bind of that holder.
         */
        private final ItemTaskBinding binding;

        public ViewHolder(View itemView) {
            super(itemView);

            binding = ItemTaskBinding.bind(itemView);
        }
    }

    /**
     * position may be RecyclerView.NO_POSITION if the row is gone when tapped, and check is the
     * checkbox state after the click.
     */
    public interface ClickListener {
        void onItemClick(int position, Task model);

        void onItemChecked(int position, Task model, boolean check);
    }

}
