/*
 * Tests of MainActivity and the tutorial it opens. Each test opens a screen through AppTestBase,
 * clicks its views, then checks the pager, shadow results, saved preferences, alarms or database.
 * startMain sets the tutorial flag first, so the tutorial only appears when MainActivity is opened
 * without the flag or OnboardingActivity is opened directly.
 */
package uk.obsavik.tomorrow;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import uk.obsavik.tomorrow.activities.MainActivity;
import uk.obsavik.tomorrow.activities.NewItemActivity;
import uk.obsavik.tomorrow.activities.OnboardingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutorial, the two pages and the add-task action. */
public class MainScreenTest extends AppTestBase {

    @Test
    public void firstRunOpensTheFourPageTutorial() {
        // A null intent and no showed_tutorial flag make this a first run, so MainActivity starts
        // the tutorial.
        MainActivity main = open(MainActivity.class, null).get();
        OnboardingActivity tutorial = next(main, OnboardingActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.pager);
        View finish = tutorial.findViewById(R.id.finish_btn);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, finish.getVisibility());

        // Index 3 is the last of the four pages; the finish button shows only there, and the
        // fourth dot takes the work color.
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, finish.getVisibility());
        PorterDuffColorFilter highlight = new PorterDuffColorFilter(tutorial.getColor(R.color.work), PorterDuff.Mode.SRC_IN);
        assertEquals(highlight, ((ImageView) tutorial.findViewById(R.id.page4)).getColorFilter());

        // Back moves one page, to index 2, instead of leaving the tutorial.
        tutorial.onBackPressed();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, finish.getVisibility());
        assertEquals(highlight, ((ImageView) tutorial.findViewById(R.id.page3)).getColorFilter());

        pager.setCurrentItem(3);
        finish.performClick();
        assertTrue(prefs().getBoolean("showed_tutorial", false));
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
        // Analytics events are collected in ShadowFirebaseAnalytics.events, which startFresh
        // empties before each test.
        assertTrue(ShadowFirebaseAnalytics.events.containsKey("complete_tutorial"));
    }

    @Test
    public void turnedSidewaysTheTutorialStillShowsItsThirdPage() {
        ActivityController<OnboardingActivity> tutorial = open(OnboardingActivity.class, null);
        ((ViewPager) tutorial.get().findViewById(R.id.pager)).setCurrentItem(2);
        // A copy of the current configuration with only the orientation changed.
        Configuration landscape = new Configuration(tutorial.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        tutorial.configurationChange(landscape);
        // Read from the controller again, since the change may have made a new activity.
        ViewPager pager = tutorial.get().findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        // The third page's text must still be in the pager's views after the change.
        assertNotNull(find(pager, "Tomorrow becomes Today"));
    }

    @Test
    public void afterTheReminderTimeItOpensOnTomorrowAndTheLabelsSwitchPages() throws Exception {
        // 00:00 has passed, save in the first minute of the day.
        app().updateNotificationTime(0, 0);
        MainActivity main = startMain().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        TextView tomorrow = main.findViewById(R.id.tomorrow);
        // Once the reminder time has passed, the pager opens on page 1 (tomorrow), and that label
        // takes the theme's colorPrimary.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        TypedValue primary = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(primary.data, tomorrow.getCurrentTextColor());

        // Each label switches the pager to its own page.
        main.findViewById(R.id.today).performClick();
        assertEquals(0, pager.getCurrentItem());
        tomorrow.performClick();
        assertEquals(1, pager.getCurrentItem());
        // The alarm is at the next 00:00, within 24 hours, and repeats daily.
        assertDailyAlarmAt(0, 0);
    }

    @Test
    public void beforeTheReminderTimeItOpensOnToday() throws Exception {
        // 23:59 is still to come, save in the last minute of the day.
        app().updateNotificationTime(23, 59);
        MainActivity main = startMain().get();
        // The pager opens on page 0 (today), since 23:59 is still to come.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertDailyAlarmAt(23, 59);
    }

    @Test
    public void theAddTaskActionOpensTheNewTaskScreenAndAddsTheTask() throws Exception {
        prefs().edit().putBoolean("showed_tutorial", true).commit();
        // This is the action the widget's add button sends; with the tutorial already shown,
        // MainActivity goes straight to the new-task screen.
        MainActivity main = open(MainActivity.class, new Intent("uk.obsavik.tomorrow.ADD_TASK")).get();
        NewItemActivity add = next(main, NewItemActivity.class);
        ((EditText) add.findViewById(R.id.task)).setText("Water the plants");
        // Today saves the task and finishes the screen; returnResult then hands the result to
        // MainActivity, which must store the task and show it as page 0's first row.
        add.findViewById(R.id.today).performClick();
        returnResult(main, add);
        assertEquals("Water the plants", dao().getTodayTasksSync().get(0).getDescription());
        assertEquals("Water the plants", text(row(main, 0, 0).itemView, R.id.task_description));
    }

}
