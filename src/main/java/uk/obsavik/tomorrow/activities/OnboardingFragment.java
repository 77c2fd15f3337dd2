/*
 * One tutorial page, which picks its picture, tint colour, title and two lines of text from a page
 * number stored in its arguments. The page number is read back in `onCreateView`, so the content
 * survives the fragment being recreated by the framework.
 */
package uk.obsavik.tomorrow.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import uk.obsavik.tomorrow.R;
import uk.obsavik.tomorrow.databinding.OnboardingLayoutBinding;
import uk.obsavik.tomorrow.util.TomorrowApp;

public class OnboardingFragment extends Fragment
{
    /**
     * These values equal pager positions, so position 0 shows the welcome page and position 3
     * shows the swipe page.
     */
    public static final int WELCOME = 0;
    public static final int NIGHT = 1;
    public static final int CHANGE = 2;
    public static final int SWIPE = 3;
    private static final int EDIT_REQUEST = 0;
    private OnboardingLayoutBinding binding;
    private int page;
    private TomorrowApp app;

    /**
     * page is kept in the arguments, so a fragment that the framework recreates with the
     * no-arg constructor shows the page it was made for.
     */
    public OnboardingFragment(int page)
    {
        Bundle arguments = new Bundle();
        arguments.putInt("page", page);
        setArguments(arguments);
    }

    /**
     * Used by the framework when it recreates the fragment; the arguments bundle is restored
     * separately, so the page number is kept.
     */
    public OnboardingFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = OnboardingLayoutBinding.inflate(inflater, container, false);
        // `requireArguments` throws `IllegalStateException` if the fragment was created with no
        // arguments, as the no-arg constructor alone would leave it.
        page = requireArguments().getInt("page");

        // A page number outside 0 to 3 matches no case and leaves the layout's default image and
        // text in place.
        switch (page)
        {
            case WELCOME:
                binding.mainImage.setImageDrawable(getResources().getDrawable(R.drawable.to_do));
                binding.mainImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.work), PorterDuff.Mode.SRC_IN);
                binding.title.setText("Simple to-do for tomorrow");
                binding.line1.setText("Simple tasks and simple management.");
                binding.line2.setText("Set alert reminders, categories and delete and complete tasks.");

                break;
            case NIGHT:
                binding.mainImage.setImageDrawable(getResources().getDrawable(R.drawable.moon));
                binding.mainImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.chore), PorterDuff.Mode.SRC_IN);
                binding.title.setText("Plan tomorrow, today");
                binding.line1.setText("Increase your productivity and reduce stress by planning your day the night before.");
                binding.line2.setText("You'll be reminded to plan your tasks each night (or whenever you choose) so you can remember exactly what you need to do tomorrow.");
                break;
            case CHANGE:
                binding.mainImage.setImageDrawable(getResources().getDrawable(R.drawable.sunrise));
                binding.mainImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.habit), PorterDuff.Mode.SRC_IN);
                binding.title.setText("Tomorrow becomes Today");
                binding.line1.setText("Tasks you put onto your tomorrow list will automatically be moved to 'today'.");
                binding.line2.setText("Completed tasks will be cleared from your list at the same time.");
                break;
            case SWIPE:
                binding.mainImage.setImageDrawable(getResources().getDrawable(R.drawable.swipe));
                binding.mainImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.food), PorterDuff.Mode.SRC_IN);
                binding.title.setText("Swipe for task management");
                binding.line1.setText("Swipe towards the other page to move a task between today and tomorrow.");
                binding.line2.setText("Delete a task by swiping the other way.");
                break;
        }


        return binding.getRoot();
    }


    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onPause()
    {
        super.onPause();
    }
}
