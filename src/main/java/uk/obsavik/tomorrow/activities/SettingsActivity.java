/*
 * Lets the user change app-wide settings (daily reminder time, dark mode, whether the daily
 * reminder is on), start the in-app review flow and open the privacy page in a browser. Each
 * control writes through the shared TomorrowApp application object, which holds the current values
 * such as notificationTime and dailyReminder. Tapping the reminder row opens TimePickerFragment,
 * which calls back into onTimePicked on this activity. That method stores the new time in the app
 * and then refreshes the shown time through updateTime.
 */
package uk.obsavik.tomorrow.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Calendar;

import uk.obsavik.tomorrow.R;
import uk.obsavik.tomorrow.databinding.ActivitySettingsBinding;
import uk.obsavik.tomorrow.util.TomorrowApp;
import uk.obsavik.tomorrow.util.Utils;

public class SettingsActivity extends AppCompatActivity implements TimePickerFragment.TimePickerListener {
    /**
     * View binding for the layout; it is set in onCreate before any listener or updateTime reads
     * it.
     */
    private ActivitySettingsBinding binding;
    private TomorrowApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        binding = ActivitySettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Settings");

        // app must be assigned before updateTime, because updateTime reads app.notificationTime.
        app = (TomorrowApp) getApplication();
        updateTime();

        binding.reminder.setOnClickListener(e -> {
            // The fragment takes this activity as its listener in onAttach, so the chosen time
            // arrives in onTimePicked below.
            DialogFragment newFragment = new TimePickerFragment();
            newFragment.show(getSupportFragmentManager(), "timePicker");
        });

        // The order of these labels matters: positions 0, 1 and 2 match the switch below, and the
        // label at the chosen position is the value passed to app.updateDarkMode.
        ArrayList<String> darkModes = new ArrayList<>();
        darkModes.add("Off");
        darkModes.add("On");
        darkModes.add("Auto");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,darkModes);
        binding.darkModeSpinner.setAdapter(adapter);
        int nightMode = AppCompatDelegate.getDefaultNightMode();
        // Any other default night mode leaves the spinner at its initial selection.
        switch (nightMode) {
            case AppCompatDelegate.MODE_NIGHT_NO:
                binding.darkModeSpinner.setSelection(0);
                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
                binding.darkModeSpinner.setSelection(1);
                break;
            case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
                binding.darkModeSpinner.setSelection(2);
                break;
        }

        binding.darkModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Passes the label itself, not the position; for example, position 2 sends "Auto".
                String mode = darkModes.get(pos);
                app.updateDarkMode(mode);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        binding.rate.setOnClickListener(e -> {
            // The review request runs asynchronously, and the review flow is launched only if the
            // ReviewInfo task succeeds; otherwise the exception is printed.
            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                    flow.addOnCompleteListener(task2 -> {
                        // The flow has finished; nothing to do with the result.
                    });
                } else {
                    System.out.println(task.getException());
                }
            });
        });

        binding.privacy.setOnClickListener(e -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/privacy-policy"));
            startActivity(browserIntent);
        });

        // The switch state is restored before the listener is attached, so setting the saved value
        // does not call updateDailyReminder.
        binding.notificationSwitch.setChecked(app.dailyReminder);
        binding.notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            app.updateDailyReminder(isChecked);
        });

    }

    /**
     * Passes the hour of day (0-23) and the minute to Utils.formatTime; for example, a 9:05 pm
     * reminder gives 21 and 5.
     */
    private void updateTime() {
        binding.reminderTime.setText(Utils.formatTime(app.notificationTime.get(Calendar.HOUR_OF_DAY), app.notificationTime.get(Calendar.MINUTE)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and acts like the back button; every
        // item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onTimePicked(TimePicker timePicker, int hours, int minutes) {
        // The time is stored first so that updateTime shows the updated app.notificationTime.
        app.updateNotificationTime(hours, minutes);
        updateTime();
    }
}
