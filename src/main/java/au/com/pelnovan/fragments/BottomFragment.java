/*
 * Base for trip screens that show the activity's bottom panel. onCreate resolves the trip id from
 * the "tripid" argument, falls back to the activity's current trip when it is missing or empty,
 * and takes the activity's SyncManager. While the fragment is started the panel is visible and
 * menu clicks call onMenuClicked, which subclasses may override; onStop hides the panel and
 * restores the activity's default menu listener.
 */
package au.com.pelnovan.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import au.com.pelnovan.activities.ActivityBase;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.sync.SyncManager;

public abstract class BottomFragment extends Fragment {

    public ActivityBase baseActivity;
    public SyncManager syncManager;
    public String tripId = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof HomeActivity) {
            baseActivity = (HomeActivity) activity;
        } else {
            // Both branches store the activity as ActivityBase; the cast fails for activities of
            // any other type.
            baseActivity = (ActivityBase) activity;
        }

        if (getArguments() != null) {
            tripId = getArguments().getString("tripid");
        } else {
            tripId = "";
        }

        if (tripId == null || "".equals(tripId)) {
            tripId = baseActivity.getTripId();
        }
        syncManager = baseActivity.getSyncManager();
    }

    @Override
    public void onStart() {
        super.onStart();
        baseActivity.setBottomPanelVisibility(true);
        baseActivity.setMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuClicked();
            }
        });
    }

    protected void onMenuClicked() {
        syncManager.syncSingleTrip(tripId, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        baseActivity.setBottomPanelVisibility(false);
        baseActivity.setMenuClickListener(baseActivity.menuOnClickListener);
    }

    /**
     * Returns the arguments with tripid set to the resolved id, or a new bundle holding only
     * tripid when the fragment has no arguments.
     */
    public Bundle getParentArguments() {
        Bundle checkBundle = getArguments();
        if (checkBundle == null) {
            checkBundle = new Bundle();
        }
        checkBundle.putString("tripid", tripId);
        return checkBundle;
    }
}
