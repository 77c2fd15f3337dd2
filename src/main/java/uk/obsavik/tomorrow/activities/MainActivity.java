/*
 * Hosts the two task pages, today and tomorrow, in a ViewPager, and keeps a mirror of each list
 * fed by TaskViewModel LiveData observers. New or edited tasks come back from NewItemActivity
 * through onActivityResult and are inserted, updated or deleted through the view model. Alarms are
 * set or cancelled through the application's alarmHandler at the same time. PageFragments report
 * swipes, moves between lists, completion, reordering and clicks through the OnTaskChangedListener
 * callbacks handled here. onPause writes each task's on-screen index back as its list position.
 */
package uk.obsavik.tomorrow.activities;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import uk.obsavik.tomorrow.R;
import uk.obsavik.tomorrow.database.TaskViewModel;
import uk.obsavik.tomorrow.databinding.ActivityMainBinding;
import uk.obsavik.tomorrow.tasks.Task;
import uk.obsavik.tomorrow.util.TomorrowApp;
import uk.obsavik.tomorrow.util.Utils;

/**
 * Implementing the listener lets both page fragments send every user action on a task back to this
 * activity.
 */
public class MainActivity extends AppCompatActivity implements PageFragment.OnTaskChangedListener {

    /**
     * Single instances are reused: the pager adapter hands them out, and the LiveData observers
     * push lists into them.
     */
    private PageFragment today, tomorrow;
    private ScreenSlidePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ActivityMainBinding binding;

    private TaskViewModel taskViewModel;

    /**
     * These mirror the latest LiveData emission and start empty, so the callbacks and onPause work
     * before the first load arrives.
     */
    private List<Task> todayTasks;
    private List<Task> tomorrowTasks;

    private TomorrowApp app;

    /**
     * Request codes tell onActivityResult which screen returned; SHOW_TUTORIAL results match
     * neither branch there and are ignored.
     */
    private static final int ADD_ITEM = 1;
    private static final int EDIT_ITEM = 2;
    private static final int SHOW_TUTORIAL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the layout is inflated so the views, and the getTheme() attribute lookups
        // below, use MainTheme.
        setTheme(R.style.MainTheme);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to false, so on a first run with no stored value the tutorial is
        // launched.
        boolean hasShownTutorial = preferences.getBoolean("showed_tutorial", false);
        if (!hasShownTutorial) {
            Intent tutorialIntent = new Intent(this, OnboardingActivity.class);
            startActivityForResult(tutorialIntent, SHOW_TUTORIAL);
        }

        app = (TomorrowApp) getApplication();

        binding.settings.setOnClickListener(v ->
                startActivity(new Intent(MainActivity.this, SettingsActivity.class)));

        binding.fab.setOnClickListener(view ->
                startActivityForResult(new Intent(MainActivity.this, NewItemActivity.class), ADD_ITEM));

        // Instantiate a ViewPager and a PagerAdapter.
        viewPager = binding.viewPager;
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Remove any fragments the fragment manager already holds
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Fragments the manager restored from an earlier instance are removed, so only the
            // fresh PageFragments created below are used.
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        todayTasks = new ArrayList<>();
        tomorrowTasks = new ArrayList<>();

        // Their list type is not set here; the pager adapter's getItem sets it when it hands each
        // one out.
        today = new PageFragment();
        tomorrow = new PageFragment();

        binding.today.setOnClickListener(view -> viewPager.setCurrentItem(0, true));
        binding.tomorrow.setOnClickListener(view -> viewPager.setCurrentItem(1, true));

        // Get colors for transitions
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        // The TypedValue is reused, so each colour is copied out of data straight after its own
        // resolveAttribute call, before the next call overwrites it.
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int colorPrimaryValue = typedValue.data;
        theme.resolveAttribute(R.attr.colorPrimaryVariant, typedValue, true);
        int colorPrimaryVariantValue = typedValue.data;

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Between the two pages the scroll reports position 0, with the offset going from
                // 0 on today to 1 on tomorrow. At 0 today gets colorPrimary and tomorrow gets the
                // variant, at 0.5 both get the midpoint blend, and near 1 the colours are swapped.
                ArgbEvaluator evaluator = new ArgbEvaluator();
                int primaryColor = (int) evaluator.evaluate(positionOffset, colorPrimaryValue,
                        colorPrimaryVariantValue);
                int otherColor = (int) evaluator.evaluate(positionOffset, colorPrimaryVariantValue,
                        colorPrimaryValue);
                if (position == 0) {
                    binding.today.setTextColor(primaryColor);
                    binding.tomorrow.setTextColor(otherColor);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // If it is past the notification time, start on tomorrow's page
        Calendar now = Calendar.getInstance();
        // A positive compareTo means the current moment is later than the app's notificationTime.
        // In that case the pager opens on tomorrow and the label colours are set directly to
        // match.
        if (now.compareTo(app.notificationTime) > 0) {
            viewPager.setCurrentItem(1);
            binding.tomorrow.setTextColor(colorPrimaryValue);
            binding.today.setTextColor(colorPrimaryVariantValue);
        }

        // The view model is scoped to this activity and the observers to its lifecycle; each
        // emission replaces the mirror list and is forwarded to its page.
        taskViewModel = new ViewModelProvider(this).get(TaskViewModel.class);
        taskViewModel.getTodayTasks().observe(this, tasks -> {
            todayTasks = tasks;
            if (today != null) {
                today.listUpdated(tasks);
            }
        });

        taskViewModel.getTomorrowTasks().observe(this, tasks -> {
            tomorrowTasks = tasks;
            if (tomorrow != null) {
                tomorrow.listUpdated(tasks);
            }
        });

        if (getIntent() != null) {
            // Open the new task screen if launched with the add-task action
            handleAddIntent(getIntent());
        }
    }

    /**
     * Check if the activity was launched to add a task
     * @param intent the incoming intent
     */
    private void handleAddIntent(Intent intent) {
        // Only an exact match of the action string opens the add screen; a null action is ignored.
        String intentAction = intent.getAction();
        if (intentAction != null && intentAction.equals("uk.obsavik.tomorrow.ADD_TASK")) {
            Intent addTaskIntent = new Intent(this, NewItemActivity.class);
            startActivityForResult(addTaskIntent, ADD_ITEM);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Covers an already running instance that receives a new launch intent, where onCreate is
        // not called again.
        super.onNewIntent(intent);
        // Open the new task screen if launched with the add-task action
        handleAddIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ADD_ITEM) {
            // NewItemActivity returns the task as a serializable "task" extra; an edit may also
            // set the "deleted" flag.
            Task task = (Task) data.getSerializableExtra("task");
            addTask(task);
        } else if (requestCode == EDIT_ITEM) {
            Task task = (Task) data.getSerializableExtra("task");
            boolean deleted = data.getBooleanExtra("deleted", false);
            if (deleted) {
                taskViewModel.delete(task);
            } else {
                // The search covers only the list the edited task now belongs to; if several
                // entries share the id, the last one found wins.
                Task oldTask = null;
                // The old copy is found by id in the list the edited task belongs to.
                for (Task listed : task.isForTomorrow() ? tomorrowTasks : todayTasks) {
                    if (listed.getId() == task.getId()) {
                        oldTask = listed;
                    }
                }
                // The alarm is cancelled with the old task's id and intent so it targets the alarm
                // set for the old time; setUpAlarm then schedules the new time, if there is one.
                if (oldTask.getTime().getTimeInMillis() > 0) {
                    // Cancel the old alarm
                    app.alarmHandler.cancelAlarm(oldTask.getId(),
                            Utils.generateIntentForTask(oldTask, this));
                }
                setUpAlarm(task);
                taskViewModel.update(task);
            }
        }
    }

    private void addTask(Task task) {
        // The task is inserted, and an alarm keyed by the task's id is scheduled only when a time
        // is set.
        taskViewModel.insert(task);
        if (task.getTime().getTimeInMillis() > 0) {
            // Create a new intent
            Intent intent = Utils.generateIntentForTask(task, this);
            // Create an alarm
            app.alarmHandler.updateAlarm(task.getTime(), task.getId(), intent, intent, false);
        }
    }

    @Override
    public void taskDeleted(final Task task) {
        taskViewModel.delete(task);
        // The analytics event records "Swipe" as how the task was deleted.
        app.analyticsManager.deletedTask(task, "Swipe");
        Snackbar snackbar = Snackbar.make(binding.getRoot(), "Deleted this task", Snackbar.LENGTH_LONG);
        snackbar.setAction("Undo", v -> {
            // Undo inserts the same Task object again.
            taskViewModel.insert(task);
        });
        snackbar.show();
    }

    @Override
    public void taskChangedList(Task task) {
        // The list flag flips first, so the checks below already see the destination list.
        task.setForTomorrow(!task.isForTomorrow());
        Calendar c = task.getTime();
        if (c.getTimeInMillis() > 0) {
            if (task.isForTomorrow()) {
                // move the time forward a day
                c.setTimeInMillis(c.getTimeInMillis() + (1000 * 60 * 60 * 24));
                // The task goes to the end of its new list: if tomorrow already holds 3 tasks, it
                // gets position 3.
                task.setListPosition(tomorrowTasks.size());
            } else {
                // move the time back a day
                c.setTimeInMillis(c.getTimeInMillis() - (1000 * 60 * 60 * 24));
                task.setListPosition(todayTasks.size());
            }
            task.setTime(c);
        }
        // Create a new intent
        Intent intent = Utils.generateIntentForTask(task, this);
        // Create an alarm
        app.alarmHandler.updateAlarm(task.getTime(), task.getId(), intent, intent, false);
        taskViewModel.update(task);
    }

    @Override
    public void taskCompleted(Task task, boolean completed) {
        // The completion flag is stored and logged first. The alarm is then cancelled for a
        // completed task, or created again from the task's time when it is marked not done.
        task.setCompleted(completed);
        taskViewModel.update(task);
        app.analyticsManager.completeTask(task);
        Intent intent = Utils.generateIntentForTask(task, this);
        if (task.isCompleted()) {
            app.alarmHandler.cancelAlarm(task.getId(), intent);
        } else {
            app.alarmHandler.createAlarm(task.getTime(), task.getId(), intent, false);
        }
    }

    @Override
    public void taskMovedInList(Task task, int oldIndex, int newIndex) {
        // The task is removed and re-added at newIndex so the mirror list keeps the same order as
        // the page. The membership test picks which list and adapter get the move, and anything
        // not in today's list is treated as tomorrow's.
        task.setListPosition(newIndex);
        if (todayTasks.contains(task)) {
            todayTasks.remove(task);
            todayTasks.add(newIndex, task);
            today.adapter.taskMovedInList(task, oldIndex, newIndex);
        } else {
            tomorrowTasks.remove(task);
            tomorrowTasks.add(newIndex, task);
            tomorrow.adapter.taskMovedInList(task, oldIndex, newIndex);
        }
    }

    @Override
    public void taskClicked(Task task) {
        // The task travels as the "task" extra, and the edited version comes back under EDIT_ITEM.
        Intent intent = new Intent(MainActivity.this, NewItemActivity.class);
        intent.putExtra("task", task);
        startActivityForResult(intent, EDIT_ITEM);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Update task list positions in the database
        for (int n = 0; n < todayTasks.size(); n++) {
            todayTasks.get(n).setListPosition(n);
        }
        for (int n = 0; n < tomorrowTasks.size(); n++) {
            tomorrowTasks.get(n).setListPosition(n);
        }
        taskViewModel.updateAllTasks(todayTasks);
        taskViewModel.updateAllTasks(tomorrowTasks);
    }

    private void setUpAlarm(Task task) {
        // Tasks without a time get no alarm.
        if (task.getTime().getTimeInMillis() > 0) {
            Intent intent = Utils.generateIntentForTask(task, this);
            app.alarmHandler.updateAlarm(task.getTime(), task.getId(), intent, intent, false);
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            // With this behaviour only the visible page is resumed; the other is kept but held at
            // a lower lifecycle state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 1 is tomorrow and any other position is today; the list type is set each
            // time a fragment is handed out.
            if (position == 1) {
                tomorrow.setListType(PageFragment.LIST_TOMORROW);
                return tomorrow;
            } else {
                today.setListType(PageFragment.LIST_TODAY);
                return today;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Any listType other than LIST_TODAY returns tomorrow's list.
     */
    public List<Task> getTasks(int listType) {
        // Any listType other than LIST_TODAY returns tomorrow's list.
        return listType == PageFragment.LIST_TODAY ? todayTasks : tomorrowTasks;
    }
}
