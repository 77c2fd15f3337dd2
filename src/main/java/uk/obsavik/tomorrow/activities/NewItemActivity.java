/*
 * A screen for creating a new task or editing one passed in under the "task" intent extra. All
 * input writes into the shared `task` field: the category tiles, the time picker and the
 * time-clear button all change it directly. The Today and Tomorrow buttons, or Done when editing,
 * hand it to `addTask`, which trims and validates the description, records analytics, and then
 * delivers the task. Delivery is either a result to a calling activity or a fresh `MainActivity`
 * start carrying the task. In edit mode a confirmation dialog can instead return the task flagged
 * as deleted.
 */
package uk.obsavik.tomorrow.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;

import uk.obsavik.tomorrow.R;
import uk.obsavik.tomorrow.databinding.ActivityNewItemBinding;
import uk.obsavik.tomorrow.databinding.ItemCategoryBinding;
import uk.obsavik.tomorrow.tasks.Task;
import uk.obsavik.tomorrow.util.TomorrowApp;
import uk.obsavik.tomorrow.util.Utils;

public class NewItemActivity
        extends AppCompatActivity
        implements TimePickerFragment.TimePickerListener
{
    /**
     * Used only for the remaining-characters counter shown under the text field; the count can go
     * negative because nothing here limits input length.
     */
    public static final int MAX_CHARS = 200;
    private ActivityNewItemBinding binding;

    /**
     * True once the intent carried a task; it makes `addTask` report a change instead of an
     * addition and skips the one-day time shift for tomorrow tasks.
     */
    private boolean isEditing = false;
    private Task task;
    private Task editTask;
    private TomorrowApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        binding = ActivityNewItemBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        binding.task.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The counter shows the allowance minus the current length, e.g. 12 typed
                // characters shows 188.
                binding.characters.setText(String.valueOf(MAX_CHARS - s.length()));
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        Intent intent = getIntent();

        String toolBarText = "Add New Task";
        // A blank task is the default; it is replaced by the incoming one when editing, so `task`
        // is never null after this point.
        task = new Task();
        if (intent != null)
        {
            // Null when the activity was started without a "task" extra, which keeps the screen in
            // add mode.
            editTask = (Task) intent.getSerializableExtra("task");
            if (editTask != null)
            {
                isEditing = true;
                task = editTask;
                binding.task.setText(task.getDescription());
                // Editing hides the Today/Tomorrow choice, so Done saves the task back to whatever
                // list it already belongs to.
                binding.listButtonRow.setVisibility(View.GONE);
                binding.addToList.setVisibility(View.GONE);
                binding.editListButtonRow.setVisibility(View.VISIBLE);
                binding.doneBtn.setOnClickListener(v -> addTask(task.isForTomorrow()));
                // A time of zero milliseconds is the "no time set" marker, the same value the
                // clear button writes.
                if (task.getTime()
                        .getTimeInMillis() > 0)
                {
                    // `selectTime` rebuilds the calendar from hour and minute on today's date,
                    // adding a day if the task is for tomorrow, and shows the delete-time control.
                    selectTime(task.getTime()
                            .get(Calendar.HOUR_OF_DAY), task.getTime()
                            .get(Calendar.MINUTE));
                }

                // Yes returns the task with "deleted" set to true as an OK result; No only closes
                // the dialog. The dialog is built once and reused by each tap on the delete
                // button.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton("Yes", (dialog, which) -> {

                    Intent deleted = new Intent();
                    deleted.putExtra("task", task);
                    deleted.putExtra("deleted", true);
                    setResult(RESULT_OK, deleted);
                    finish();
                });
                builder.setNegativeButton("No", (dialog, which) -> {

                });
                builder.setTitle("Delete Task");
                builder.setMessage("Are you sure you want to delete this task?");
                AlertDialog dialog = builder.create();
                binding.deleteBtn.setOnClickListener(v -> {

                    dialog.show();
                });
                toolBarText = "Edit Task";
            }
        }

        setTitle(toolBarText);
        app = (TomorrowApp) getApplication();
        // Each name is lowercased to find a drawable of the same name and mapped to a task type
        // via `Task.getType`; `getIdentifier` yields 0 when no such drawable exists.
        String[] categoryList = new String[]{"General", "Food", "Habits", "Relationships", "Travel", "Work", "Chores", "Priority"};


        ArrayList<ItemCategoryBinding> bindings = new ArrayList<>();
        for (String category : categoryList)
        {
            ItemCategoryBinding itemCategoryBinding = ItemCategoryBinding.bind(LayoutInflater.from(this)
                    .inflate(R.layout.item_category, binding.categoryGrid, false));
            itemCategoryBinding.categoryName.setText(category);
            int imageResId = getResources().getIdentifier(category.toLowerCase(), "drawable", getPackageName());
            Glide.with(this).load(imageResId).into(itemCategoryBinding.image);
            bindings.add(itemCategoryBinding);

            // Pre-marks the tile that matches the task's current type, so an edited task shows its
            // category selected.
            if (task.getTaskType() == Task.getType(category))
            {
                int color = getResources().getColor(R.color.grey_700);
                PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);

                itemCategoryBinding.image.setColorFilter(porterDuffColorFilter);
                itemCategoryBinding.done.setVisibility(View.VISIBLE);

            }

            itemCategoryBinding.getRoot()
                    .setOnClickListener(v -> {

                        // By the time any tile is tapped the loop has finished, so `bindings`
                        // holds all eight tiles; each is cleared before only the tapped one is
                        // tinted and ticked, keeping a single selection.
                        task.setTaskType(Task.getType(category));
                        for (ItemCategoryBinding item : bindings)
                        {
                            item.image.setColorFilter(null);
                            item.done.setVisibility(View.GONE);
                        }

                        int color = getResources().getColor(R.color.grey_600);
                        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);

                        itemCategoryBinding.image.setColorFilter(porterDuffColorFilter);
                        itemCategoryBinding.done.setVisibility(View.VISIBLE);
                    });

            binding.categoryGrid.addView(itemCategoryBinding.getRoot());
        }

        binding.today.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addTask(false);
            }
        });
        binding.tomorrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addTask(true);
            }
        });

        binding.characters.setText(String.valueOf(MAX_CHARS));
        binding.timeBtn.setOnClickListener(v -> {

            TimePickerFragment timePicker = new TimePickerFragment();
            timePicker.show(getSupportFragmentManager(), "timePicker");
        });
        binding.timeDelete.setOnClickListener(v -> {

            // Resetting to epoch zero writes the "no time" marker that both `onCreate` and
            // `addTask` test with `> 0`.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);
            task.setTime(calendar);
            binding.timeDelete.setVisibility(View.GONE);
            binding.timeBtn.setText("No time set");
        });

        binding.task.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Plain text class with the first letter of each sentence capitalised, paired with the
        // keyboard's Done action.
        binding.task.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    /**
     * The description is written to the task before validation, so a rejected attempt still
     * changes it. The list flag is written only once the task is valid.
     */
    private void addTask(boolean forTomorrow)
    {
        String desc = binding.task.getText()
                .toString();
        task.setDescription(desc);

        if (!checkIfValidTask(task))
            return;
        task.setForTomorrow(forTomorrow);

        if (isEditing)
        {
            app.analyticsManager.changedTask();
        }
        else
        {
            // Only a new task bound for tomorrow with a time set is shifted by 86,400,000 ms, e.g.
            // 09:00 today becomes 09:00 tomorrow; edits keep their stored time unchanged.
            if (forTomorrow)
            {
                Calendar time = task.getTime();
                if (time.getTimeInMillis() > 0)
                {
                    time.setTimeInMillis(time.getTimeInMillis() + (24 * 60 * 60 * 1000));
                    task.setTime(time);
                }
            }
            app.analyticsManager.addTask(task);
        }


        // `getCallingActivity` is non-null only when this screen was started for a result, so the
        // task goes back to that caller; otherwise `MainActivity` is started with the task as an
        // extra.
        if (getCallingActivity() != null)
        {
            Intent data = new Intent();
            data.putExtra("task", task);
            setResult(RESULT_OK, data);
            finish();
        }
        else
        {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("task", task);
            startActivity(intent);
            finish();
        }

    }

    private boolean checkIfValidTask(Task task)
    {
        // The trimmed text is stored back on the task, so "  milk " is saved as "milk" and
        // whitespace-only input becomes empty and is rejected.
        task.setDescription(task.getDescription()
                .trim());
        if (task.getDescription()
                .length() == 0)
        {
            // Not valid, display a message to the user
            Snackbar.make(binding.getRoot(), "Enter a valid description of your task", Snackbar.LENGTH_SHORT)
                    .show();
            return false;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            onBackPressed();
        }

        // Every menu item is reported as handled, not only the home button.
        return true;  // always return true
    }

    public void selectTime(int hour, int minute)
    {
        String s = Utils.formatTime(hour, minute);
        binding.timeBtn.setText(s);

        // Starts from the current moment, so the date is today and seconds and milliseconds keep
        // their current values; only hour and minute are replaced.
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, hour);
        instance.set(Calendar.MINUTE, minute);

        // Reads the task's list flag as it stands when the time is picked.
        if (task.isForTomorrow())
        {
            instance.setTimeInMillis(instance.getTimeInMillis() + (24 * 60 * 60 * 1000));
        }

        task.setTime(instance);
        binding.timeDelete.setVisibility(View.VISIBLE);
    }

    /**
     * Callback from `TimePickerFragment`; it takes the same path as restoring an edited task's
     * time.
     */
    @Override
    public void onTimePicked(TimePicker view, int hour, int minute)
    {
        selectTime(hour, minute);
    }

}
