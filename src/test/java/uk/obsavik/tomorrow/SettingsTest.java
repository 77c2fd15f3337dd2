/*
 * Tests of the settings screen as reached from a started main screen: openSettings clicks the
 * settings button and builds the screen from the intent MainActivity sent. Each test then changes
 * one setting and checks what the screen shows, the preference it saves, and the alarm, night
 * mode, printed output or started intent that follows.
 */
package uk.obsavik.tomorrow;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import uk.obsavik.tomorrow.activities.MainActivity;
import uk.obsavik.tomorrow.activities.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen that the main screen opens. */
public class SettingsTest extends AppTestBase {

    private static SettingsActivity openSettings() throws Exception {
        MainActivity main = startMain().get();
        main.findViewById(R.id.settings).performClick();
        return next(main, SettingsActivity.class);
    }

    @Test
    public void aPickedReminderTimeIsShownSavedAndSetDaily() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.reminder).performClick();
        // The time shows as 7:05, without a leading zero on the hour, and is saved as hour 7 and
        // minute 5.
        pickTime(7, 5);
        assertEquals("7:05", text(settings.findViewById(android.R.id.content), R.id.reminder_time));
        assertEquals(7, prefs().getInt("hour", -1));
        assertEquals(5, prefs().getInt("minute", -1));
        assertDailyAlarmAt(7, 5);
    }

    @Test
    public void turningTheDailyReminderOffCancelsTheAlarmAndOnSetsItAgain() throws Exception {
        SettingsActivity settings = openSettings();
        Switch reminder = settings.findViewById(R.id.notification_switch);
        assertTrue(reminder.isChecked());
        // The app's start has already set one daily alarm, matching the switch being on.
        assertEquals(1, alarms(0).size());
        // Turning the switch off must save false and cancel the daily alarm; turning it back on
        // saves true and sets the alarm again.
        reminder.performClick();
        assertFalse(prefs().getBoolean("daily_reminder_notification", true));
        assertTrue(alarms(0).isEmpty());

        reminder.performClick();
        assertTrue(prefs().getBoolean("daily_reminder_notification", false));
        // No time was picked in this test, so both the screen and the new alarm use 22:00.
        assertEquals("22:00", text(settings.findViewById(android.R.id.content), R.id.reminder_time));
        assertDailyAlarmAt(22, 0);
    }

    @Test
    public void darkModeIsAppliedSavedAndRestoredOnTheNextStart() throws Exception {
        Spinner darkMode = openSettings().findViewById(R.id.dark_mode_spinner);
        assertEquals("Auto", darkMode.getSelectedItem());
        // Item 1 is On, which applies MODE_NIGHT_YES at once and saves the label On.
        darkMode.setSelection(1);
        settle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("On", prefs().getString("dark_mode", null));

        // Reset by hand, so the next check shows that the app's onCreate reads dark_mode back.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        app().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void rateAsksPlayForAReviewAndPrintsTheFailure() throws Exception {
        SettingsActivity settings = openSettings();
        // Kept so finally can restore it, so output after this test goes to the real stream.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            settings.findViewById(R.id.rate).performClick();
            settle();
        } finally {
            System.setOut(out);
        }
        // Under Robolectric there is no Play Store, so the review request fails and its error is
        // printed; the printed text doubles as the assertion's message.
        assertTrue(printed.toString(), printed.toString().contains("PLAY_STORE_NOT_FOUND"));
    }

    @Test
    public void privacyOpensThePolicyPage() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.privacy).performClick();
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Privacy starts a plain view intent for the policy page rather than one of the app's own
        // screens.
        assertEquals("https://vendor.example/privacy-policy", view.getDataString());
    }
}
