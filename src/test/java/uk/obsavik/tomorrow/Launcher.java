/*
 * Prints a text picture of the app's first screen after a Robolectric start: any activity that
 * MainActivity started on top, the two page labels and which one is showing, then each page's rows
 * with a checkbox mark, description and time, or the page's empty text. Unlike the tests, it
 * extends no base class, so it neither settles the database nor sets the tutorial flag first.
 */
package uk.obsavik.tomorrow;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.obsavik.tomorrow.activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android does (TomorrowApp, then MainActivity from the
 * launcher intent) and prints what the main screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Ten short sleeps, with the main looper idled after each, give background loads time to
        // post their results.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Peeked rather than taken, so the intent stays queued; it is null when MainActivity
        // started nothing.
        Intent over = shadowOf(main).peekNextStartedActivity();
        if (over != null) {
            System.out.println("On top: " + over.getComponent().getShortClassName());
        }
        ViewPager pager = main.findViewById(R.id.view_pager);
        View screen = main.findViewById(android.R.id.content);
        String[] labels = {label(screen, R.id.today), label(screen, R.id.tomorrow)};
        System.out.println("Main screen: " + labels[0] + " | " + labels[1] + ", showing " + labels[pager.getCurrentItem()]);
        for (int page = 0; page < 2; page++) {
            // ViewPager's fragment adapter tags each page's fragment android:switcher:<pager
            // id>:<page>.
            View view = main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page).getView();
            RecyclerView list = view.findViewById(R.id.list);
            System.out.println(labels[page] + ":" + (list.getChildCount() == 0 ? " " + label(view, R.id.empty) : ""));
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                boolean done = ((CheckBox) row.findViewById(R.id.checkbox)).isChecked();
                System.out.println("  [" + (done ? "x" : " ") + "] "
                        + label(row, R.id.task_description) + "  " + label(row, R.id.time_txt));
            }
        }
    }

    /**
     * A hidden view prints as empty, so a time that isn't shown leaves a blank rather than
     * leftover text.
     */
    private static String label(View parent, int id) {
        View view = parent.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }
}
