/*
 * Sets up a ViewPager with PAGE_TITLES.length pages and one dot per page. The page-change listener
 * keeps the dots and the next button's label in step with the current page. onClick either moves
 * the pager forward or leaves for the login screen. PAGE_TITLES and PAGE_TEXTS are read by the
 * same index, and PAGE_TITLES.length alone sets the page count, the dot count and the last-page
 * test.
 */
package au.com.pelnovan.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import au.com.pelnovan.BuildConfig;
import au.com.pelnovan.R;
import au.com.pelnovan.theme.ThemeSettings;

import java.util.ArrayList;

/**
 * The first-run help pages, shown by the splash screen until the login screen has been opened
 * once (LoginActivity marks the help as seen). Skip, or next on the last page, opens the login
 * screen.
 */
public class HelpScreenActivity extends AppCompatActivity implements View.OnClickListener {

    // Each heading is put after BuildConfig.HELP_SCREEN_PREFIX.
    private static final String[] PAGE_TITLES = {" Trips", " Documents", " Messages", " Diary"};
    /**
     * Text of page i, paired with PAGE_TITLES[i]. The two arrays must stay the same length, since
     * the page count comes from PAGE_TITLES.
     */
    private static final String[] PAGE_TEXTS = {
            "All your upcoming and past trips in one place, with a countdown to the next one.",
            "Your itinerary, vouchers and guides, ready to read even when you are offline.",
            "Chat with your travel consultant whenever you need help during your trip.",
            "Keep notes and photos of your trip, and check the weather, currencies and your checklist."};

    private ViewPager viewPager;
    private TextView next;
    /**
     * Filled once by setDots in page order, so dots.get(i) is page i's dot.
     */
    private final ArrayList<ImageView> dots = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_screen_activity);
        // Same orientation rule as the splash and login screens.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setStatusBarColor(ThemeSettings.getColorPrimary(this));
        findViewById(R.id.help_root).setBackgroundColor(ThemeSettings.getColorPrimary(this));

        viewPager = findViewById(R.id.help_pager);
        next = findViewById(R.id.help_next);
        findViewById(R.id.help_skip).setOnClickListener(this);
        next.setOnClickListener(this);
        viewPager.setAdapter(new HelpPagerAdapter());
        // setDots runs before the listener is added and marks dot 0 itself, since ViewPager does
        // not call onPageSelected for the initial page.
        setDots();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dots.size(); i++) {
                    dots.get(i).setImageResource(i == position
                            ? R.drawable.image_selected_circle : R.drawable.image_normal_circle);
                }
                // With four titles the last index is 3: page 3 shows the get-started label, and
                // pages 0 to 2 show next.
                next.setText(position == PAGE_TITLES.length - 1 ? R.string.help_get_started : R.string.help_next);
            }
        });
    }

    private void setDots() {
        LinearLayout dotsLayout = findViewById(R.id.help_dots);
        // Both sizes are read in pixels from dimension resources: each dot is a square of
        // padding_eightdp with a padding_fourdp margin on every side.
        int size = getResources().getDimensionPixelSize(R.dimen.padding_eightdp);
        int margin = getResources().getDimensionPixelSize(R.dimen.padding_fourdp);
        for (int i = 0; i < PAGE_TITLES.length; i++) {
            ImageView dot = new ImageView(this);
            dot.setImageResource(i == 0 ? R.drawable.image_selected_circle : R.drawable.image_normal_circle);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            dot.setLayoutParams(params);
            dotsLayout.addView(dot);
            dots.add(dot);
        }
    }

    @Override
    public void onClick(View v) {
        // Skip always leaves, while next leaves only on the last page. For example, on page 1 next
        // moves to page 2; on page 3 the index is not below 3, so the else branch opens login.
        if (v == next && viewPager.getCurrentItem() < PAGE_TITLES.length - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            // finish removes the help screen from the back stack, so back from the login screen
            // does not return here.
            finish();
        }
    }

    private class HelpPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return PAGE_TITLES.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false and then added by hand, because PagerAdapter
            // expects instantiateItem to add the view itself and return its key object.
            View page = getLayoutInflater().inflate(R.layout.help_screen_page, container, false);
            ((TextView) page.findViewById(R.id.help_page_title)).setText(BuildConfig.HELP_SCREEN_PREFIX + PAGE_TITLES[position]);
            ((TextView) page.findViewById(R.id.help_page_text)).setText(PAGE_TEXTS[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view itself is the key object, so destroyItem removes it directly and
            // isViewFromObject compares by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
