/*
 * Serves the fragments it is given, by position, to a ViewPager and keeps the caller's list by
 * reference. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page in view is resumed; the
 * other pages stay started.
 */
package au.com.pelnovan.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * One page per upcoming-trip countdown fragment of CountDownDialog.
 */
public class CountDownPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> fragments;

    public CountDownPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
