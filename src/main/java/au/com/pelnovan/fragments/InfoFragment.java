/*
 * Builds the trip's information menu as a plain ListView in code and turns a tapped position into
 * the matching fragment. The parent FragmentBase supplies the trip id, tells whether the device is
 * a tablet and shows the fragment.
 */
package au.com.pelnovan.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The "info" tab of FragmentBase: a list of the trip's information pages. A picked page opens in
 * the tab's container on phones and in the detail pane on tablets.
 */
public class InfoFragment extends Fragment {

    /**
     * The order must match the positions in openOption's switch; "Terms of Service", at index 5,
     * is reached through the default case.
     */
    private static final String[] OPTIONS = {"Diary", "Online Check-in", "Useful Links", "About",
            "Disclaimer", "Terms of Service"};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, OPTIONS));
        // Only the row position is used, so adding or reordering options means changing both the
        // array and the switch.
        listView.setOnItemClickListener((parent, view, position, id) -> openOption(position));
        return listView;
    }

    private void openOption(int position) {
        // getParentFragment must return a FragmentBase, or the cast throws ClassCastException. It
        // supplies the trip id and the activity, and it shows the page.
        FragmentBase fragmentBase = (FragmentBase) getParentFragment();
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new DiaryFragment();
                // Only the diary needs arguments: the current trip id under "tripId".
                Bundle args = new Bundle();
                args.putString("tripId", fragmentBase.getTripId());
                fragment.setArguments(args);
                break;
            case 1:
                fragment = new WebCheckInFragment();
                break;
            case 2:
                fragment = new UsefulLinksFragment();
                break;
            case 3:
                fragment = new AboutFragment();
                break;
            case 4:
                fragment = new DisclaimerFragment();
                break;
            default:
                fragment = new TermsOfUsageFragment();
                break;
        }
        // On tablets the page goes to the detail pane, tagged with InfoFragment's class name; on
        // phones it replaces the tab's content.
        if (fragmentBase.activity.isTablet()) {
            fragmentBase.replaceFragmentForDetailTab(fragment, InfoFragment.class.getName());
        } else {
            fragmentBase.replaceFragment(fragment);
        }
    }
}
