package au.com.pelnovan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import au.com.pelnovan.R;
import au.com.pelnovan.fragments.FragmentBase;
import au.com.pelnovan.fragments.TabFragmentBase;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.DateHelper;

import org.joda.time.DateTime;

/**
 * Container activity for the details of a trip. A {@link FragmentBase} (or a
 * {@link TabFragmentBase} on tablets) is loaded inside this container and
 * shows the trip's tabs.
 */
public class TripDetailsActivity extends ActivityBase implements View.OnClickListener {

    private View view;
    private FragmentBase fragment;
    private RobotoTextView dateView;
    private String destinationFragment;
    private String documentId;
    private boolean overRideKeyboardListener = false;
    private String tripId;

    /**
     * The ways in which the map screen can be opened.
     */
    public enum MapOptions {
        DEFAULT,
        FROM_SEARCH,
        FROM_BOOKMARK_LIST
    }

    public MapOptions mapOptions;

    /**
     * Static, so one value is shared by every instance and survives activity recreation.
     */
    public static String sMapSelectedTab = "";

    /*
     * (non-Javadoc)
     *
     * @see
     * au.com.pelnovan.activities.ActivityBase#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent; inflateContainer attaches it to the base layout.
        view = getLayoutInflater().inflate(R.layout.trip_details_activity, null,
                false);
        inflateContainer(view);
        changeMenuIcon(R.drawable.home);
        hideToolbarLogo();
        initView();

    }

    /**
     * Binds the views, reads the intent and loads the fragment.
     */
    private void initView() {
        dateView = view.findViewById(R.id.date_view);
        toolabarNav.setOnClickListener(this);
        // Must run before replaceFragment, because the fragment arguments are built from tripId,
        // destinationFragment and documentId.
        checkIntent(getIntent());
        placeDate();

        replaceFragment(isTablet());
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's destination replaces the old one, and a new fragment reads the new
        // arguments.
        destinationFragment = null;
        checkIntent(intent);
        fragment = null;
        replaceFragment(isTablet());
    }

    /**
     * This method will check for intent containing the destination fragment to
     * navigate.
     *
     * @param intent
     */
    private void checkIntent(Intent intent) {
        if (intent.hasExtra("tripid")) {
            tripId = intent.getStringExtra("tripid");
        } else {
            // Without a "tripid" extra, the last used trip is reopened. Either way the id is saved
            // as the last used trip.
            tripId = SessionManager.getLastUsedTripId();
        }

        SessionManager.setLastUsedTripId(tripId);

        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("destination")) {
            destinationFragment = bundle.getString("destination");
            // A document id is read only for the document and guide destinations.
            if (destinationFragment.equalsIgnoreCase("document")
                    || destinationFragment
                    .equalsIgnoreCase("guide")) {
                documentId = bundle.getString("documentid");
            }
        }
    }

    /**
     * This method will be used to add fragment base to the container.
     * <p>
     * An existing fragment is reused; otherwise a new one is created. onNewIntent drops the
     * existing one first.
     *
     * @param tabletSize
     */
    private void replaceFragment(boolean tabletSize) {

        // The fragment type is chosen only when no fragment is held.
        if (fragment == null) {
            if (tabletSize)
                fragment = new TabFragmentBase();
            else
                fragment = new FragmentBase();
        }

        Bundle bundle = new Bundle();
        bundle.putString("tripid", tripId);

        // A destination is passed to the fragment only when one was set.
        if (destinationFragment != null && destinationFragment != "")
            bundle.putString("destination", destinationFragment);

        if (documentId != null)
            bundle.putString("documentid", documentId);

        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.trip_details_container, fragment)
                .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out)
                .commit();
    }

    /*
     * (non-Javadoc)
     *
     * @see au.com.pelnovan.activities.ActivityBase#onShowKeyboard()
     */
    @Override
    protected void onShowKeyboard() {
        super.onShowKeyboard();
        // When the override is on, the keyboard no longer hides or shows the footer tabs.
        if (!overRideKeyboardListener)
            fragment.hideFooterTab();
    }

    /*
     * (non-Javadoc)
     *
     * @see au.com.pelnovan.activities.ActivityBase#onHideKeyboard()
     */
    @Override
    protected void onHideKeyboard() {
        super.onHideKeyboard();
        if (!overRideKeyboardListener)
            fragment.showFooterTab();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Treated as a keyboard hide so the footer tabs are visible again after returning to this
        // screen.
        onHideKeyboard();

        // Set again on every resume so the navigation button always leads home.
        setNavigationClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToHome();
            }
        });

    }

    /**
     * This will be used to hide the date strip.
     */
    public void hideDateStrip() {
        dateView.setVisibility(View.GONE);
    }

    /**
     * This will be used to show the date strip.
     */
    public void showDateStrip() {
        dateView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the date view instance
     *
     * @return the date view
     */
    public RobotoTextView getDateView() {
        return dateView;
    }

    /**
     * This method will be used to place the current date, with the day, in the
     * date view.
     */
    public void placeDate() {
        // Uses the current moment in the device's default time zone.
        DateTime dateTime = new DateTime();
        dateView.setText(DateHelper.getFormattedDateWithDay(dateTime));
    }

    /**
     * This will be called when user click the home button in the navigation bar
     */
    public void goToHome() {
        Intent intent = new Intent(TripDetailsActivity.this,
                HomeActivity.class);
        intent.putExtra("needSync", false);
        startActivity(intent);
        finish();
        // Called after finish so the slide animation applies to leaving this screen.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Only acts when the fragment returns true. The maps fragment handles its own back.
        // Otherwise a child back stack with more than one entry is popped, and the last entry
        // leads home instead.
        if (fragment.onBackPressed()) {
            if (!fragment.isMapsFragment) {
                if (fragment.getChildFragmentManager().getBackStackEntryCount() > 1) {
                    fragment.getChildFragmentManager().popBackStackImmediate();
                } else {
                    goToHome();
                }
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_right_out);
            }
        }
    }

    /**
     * This method will forward the result to the hosted fragment.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arriving before the fragment exists are dropped.
        if (fragment != null)
            fragment.activityResult(requestCode, resultCode, data);
    }

    /**
     * This method will be used to change the tab based on the tab selection in
     * maps screen.
     *
     * @param action
     */
    private void changeTabBasedOnMapSelection(String action) {
        // Recognised values are doc, guide, message and info, compared case-insensitively; any
        // other value changes nothing.
        if (action.equalsIgnoreCase("doc")) {
            fragment.onClick(fragment.tabDocs);
        } else if (action.equalsIgnoreCase("guide")) {
            fragment.onClick(fragment.tabGuide);
        } else if (action.equalsIgnoreCase("message")) {
            fragment.onClick(fragment.tabMessage);
        } else if (action.equalsIgnoreCase("info")) {
            fragment.onClick(fragment.tabInfo);
        }
    }

    /**
     * When set, showing or hiding the keyboard no longer toggles the footer
     * tabs.
     *
     * @param overRideKeyboardListener
     *            the overRideKeyboardListener to set
     */
    public void setOverRideKeyboardListener(boolean overRideKeyboardListener) {
        this.overRideKeyboardListener = overRideKeyboardListener;
    }

    @Override
    public String getTripId() {
        return tripId;
    }
}
