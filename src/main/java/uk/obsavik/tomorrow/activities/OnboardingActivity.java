/*
 * A four-page tutorial shown in a `ViewPager`, with four indicator images that track the current
 * page. Swiping or pressing back moves between pages, and back only leaves the activity from the
 * first page. A finish button appears only on the last page. Pressing it stores the
 * "showed_tutorial" preference, records tutorial completion in analytics, and returns `RESULT_OK`
 * to the caller.
 */
package uk.obsavik.tomorrow.activities;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import uk.obsavik.tomorrow.R;
import uk.obsavik.tomorrow.databinding.ActivityOnboardingBinding;
import uk.obsavik.tomorrow.util.TomorrowApp;

public class OnboardingActivity
        extends AppCompatActivity
{

    /**
     * Must agree with the four indicator images and with the last-page check in `onPageSelected`,
     * which tests position 3 directly.
     */
    private static final int NUM_PAGES = 4;
    private TomorrowApp app;
    private ActivityOnboardingBinding binding;
    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next wizard steps.
     */
    private ViewPager viewPager;
    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private ScreenSlidePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        binding = ActivityOnboardingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());


        app = (TomorrowApp) getApplication();

        // Instantiate a ViewPager and a PagerAdapter.
        viewPager = findViewById(R.id.pager);
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        binding.finishBtn.setOnClickListener(v -> {

            // The flag is written through `apply`, which saves asynchronously, before the activity
            // finishes; the preference is what records that the tutorial was shown.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preferences.edit()
                    .putBoolean("showed_tutorial", true)
                    .apply();

            app.analyticsManager.completeTutorial();

            setResult(RESULT_OK);
            finish();
        });

        // `ViewPager` does not call `onPageSelected` for the initial page, so the first page's
        // indicator and hidden finish button come from the layout.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Every indicator is reset to grey first so only the selected page's indicator
                // ends up in the accent colour.
                binding.page1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_500), PorterDuff.Mode.SRC_IN);
                binding.page2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_500), PorterDuff.Mode.SRC_IN);
                binding.page3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_500), PorterDuff.Mode.SRC_IN);
                binding.page4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_500), PorterDuff.Mode.SRC_IN);
                switch (position)
                {
                    case 0:
                        binding.page1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.work), PorterDuff.Mode.SRC_IN);
                        break;
                    case 1:
                        binding.page2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.work), PorterDuff.Mode.SRC_IN);
                        break;
                    case 2:
                        binding.page3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.work), PorterDuff.Mode.SRC_IN);
                        break;
                    case 3:
                        binding.page4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.work), PorterDuff.Mode.SRC_IN);
                        break;
                }

                // Finish is reachable only on the last page, so the preference is set only after
                // the user pages through to the end.
                if (position == 3)
                    binding.finishBtn.setVisibility(View.VISIBLE);
                else
                    binding.finishBtn.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back steps one page towards the start and leaves the tutorial only from page 0.
        if (viewPager.getCurrentItem() == 0)
        {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        }
        else
        {
            // Otherwise, select the previous step.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * A simple pager adapter that represents 4 OnboardingFragment objects, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter
            extends FragmentStatePagerAdapter
    {
        public ScreenSlidePagerAdapter(FragmentManager fm)
        {
            // With this behaviour only the visible page's fragment is resumed; this adapter type
            // may also destroy off-screen page fragments and recreate them from saved state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position)
        {
            // The position is passed as the page number, which lines up with
            // `OnboardingFragment`'s constants 0 to 3.
            return new OnboardingFragment(position);
        }

        @Override
        public int getCount()
        {
            return NUM_PAGES;
        }
    }


}
