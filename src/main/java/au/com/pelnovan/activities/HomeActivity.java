/*
 * Hosts the main screen. One container swaps fragments through a back stack named by class, and on
 * tablets a second detail container shows a side fragment beside it. onCreate reads launch flags
 * from the intent and starts a sync service unless the login is admin. It then shows homeFragment,
 * passing those flags as its arguments. Side-menu picks, the toolbar home button and the back key
 * each end in replaceFragment, popFragment, an app launch or logout. replaceFragment and
 * popFragment keep currentFragment, the toolbar home button and the bottom menu selection in step.
 * Activity and permission results go to whichever fragment is current.
 */
package au.com.pelnovan.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import au.com.pelnovan.R;
import au.com.pelnovan.fragments.AboutFragment;
import au.com.pelnovan.fragments.AddCurrencyFragment;
import au.com.pelnovan.fragments.AddDiaryFragment;
import au.com.pelnovan.fragments.BlankFragment;
import au.com.pelnovan.fragments.CurrencyFragment;
import au.com.pelnovan.fragments.DiaryFragment;
import au.com.pelnovan.fragments.DocumentContainerFragment;
import au.com.pelnovan.fragments.DocumentViewFragment;
import au.com.pelnovan.fragments.DocumentWebCheckinFragment;
import au.com.pelnovan.fragments.GuideFragment;
import au.com.pelnovan.fragments.HomeFragment;
import au.com.pelnovan.fragments.MessageFragment;
import au.com.pelnovan.fragments.TripCheckListFragment;
import au.com.pelnovan.fragments.UsefulLinksFragment;
import au.com.pelnovan.fragments.WeatherFragment;
import au.com.pelnovan.fragments.WebCheckInFragment;
import au.com.pelnovan.interfaces.YesNoListener;
import au.com.pelnovan.listitem.SideMenuItem;
import au.com.pelnovan.service.SyncService;
import au.com.pelnovan.session.LogoutManager;
import au.com.pelnovan.ui.dialog.AppCloseDialog;
import au.com.pelnovan.utils.CommonHelper;
import au.com.pelnovan.utils.VersionController;

public class HomeActivity extends ActivityBase implements View.OnClickListener, YesNoListener {

    /**
     * The fragment taken as shown in the main container. replaceFragment sets it before
     * committing, and popFragment re-reads it from the container after popping. Back handling,
     * result routing and bottom-menu selection all test its type.
     */
    private Fragment currentFragment;
    /**
     * Loaded from the intent in initView and passed to the home fragment as its "showCountdown"
     * argument.
     */
    private boolean needCountDown;
    /**
     * Loaded from the intent in initView and passed to the home fragment as its "needSync"
     * argument.
     */
    private boolean needSync;
    /**
     * Set from the intent extra "isAdminLogin". When true, no sync service starts, and back with
     * nothing to pop logs out instead of asking to close.
     */
    public boolean isAdminClientLogin = false;
    public boolean isDifferentClient = false;

    private View view;
    /**
     * The fragment placed in the tablet detail container. replaceFragmentTab sets it and
     * hideDetailTab clears it. onActivityResult falls back to it when the main fragment does not
     * take the result.
     */
    public Fragment sideMenuFragment;

    /**
     * Created on the first back press that needs it and reused after that.
     */
    private AppCloseDialog closeDialog;
    private boolean overRideKeyboardListener = false;
    public boolean isDocumentFirstTime = false;

    /**
     * Looked up only on tablets and stays null on phones, so the show and hide methods check it
     * for null.
     */
    private View tabDivider;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDocumentFirstTime = true;
        // Inflated with no parent and handed to inflateContainer. Every later findViewById in this
        // class searches this root.
        view = getLayoutInflater().inflate(R.layout.dummy_frame_layout, null, false);
        inflateContainer(view);
        // Must run before startSyncService and the home arguments, because it loads
        // isAdminClientLogin, needSync and needCountDown from the intent.
        initView();
        setToolbarHomeClickListener(v -> {
            CommonHelper.hideSoftKeyboard(this);
            goToHome();
        });

        startSyncService();

        // Shows the home fragment first, with the launch flags as its arguments. replaceFragment
        // adds it to the back stack under its class name.
        if (currentFragment == null) {
            Bundle args = new Bundle();
            args.putBoolean("needSync", needSync);
            args.putBoolean("showCountdown", needCountDown);
            args.putBoolean("isDifferentClient", isDifferentClient);
            homeFragment.setArguments(args);
            replaceFragment(homeFragment);
        }

        // The pick is handled at once, but closeDrawer is posted to a new Handler on the current
        // thread's looper and runs 100 ms later.
        menuAdapter.setListener(sideMenuItem -> {
            onSideMenuItemSelected(sideMenuItem);
            new Handler().postDelayed(this::closeDrawer, 100);
        });
    }

    private void startSyncService() {
        if (!isAdminClientLogin) { //only sync if client is not in admin mode
            Intent syncService = new Intent(this, SyncService.class);
            startService(syncService);
        }
    }

    private void initView() {
        if (isTablet()) {
            tabDivider = view.findViewById(R.id.tab_divider);
        }

        Intent intent = getIntent();

        needSync = intent.getBooleanExtra("needSync",
                false);

        needCountDown = intent.getBooleanExtra("needCountDown",
                false);

        // The intent key differs from the field name, and the value defaults to false when the
        // extra is absent.
        isAdminClientLogin = intent.getBooleanExtra("isAdminLogin", false);
    }

    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        //pop the stack unless on the home fragment or only one entry is left; otherwise log out (admin) or ask to close
        if (!(currentFragment instanceof HomeFragment) && getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // The count must be above 1 because the first replace also stacked the home entry.
            // Popping that last entry would undo it and leave the container empty.
            popFragment();
        }else if(isAdminClientLogin){
            // An admin login with nothing left to pop ends the session instead of showing the
            // close dialog.
            new LogoutManager(this).logoutUser();
        }
        else {
            if (closeDialog == null) {
                closeDialog = new AppCloseDialog(HomeActivity.this, this);
            }
            // This activity is passed as the second argument. Its YesNoListener methods finish the
            // activity on yes and do nothing on no.
            closeDialog.showDialog();
        }
    }

    @Override
    public void onYesClick() {
        finish();
    }

    @Override
    public void onNoClick() {

    }

    /**
     * Go back from current fragment to previous fragment in stack
     *
     * @return Return true if previous fragment exists otherwise false
     */
    public boolean popFragment() {
        // Pops synchronously, then reads whatever now sits in the main container, so
        // currentFragment follows the screen. With an empty back stack nothing is popped,
        // currentFragment is kept and false is returned.
        boolean isPop = false;
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            isPop = getSupportFragmentManager().popBackStackImmediate();
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_for_fragment);
        }

        // This list is shorter than the one in replaceFragment. Returning by back to a
        // useful-links, web check-in, document check-in or weather fragment leaves the detail pane
        // as it was.
        if (isTablet() &&
                (currentFragment instanceof MessageFragment
                        || currentFragment instanceof DiaryFragment
                        || currentFragment instanceof AddDiaryFragment
                        || currentFragment instanceof CurrencyFragment
                        || currentFragment instanceof AddCurrencyFragment
                        || currentFragment instanceof HomeFragment
                        || currentFragment instanceof DocumentViewFragment
                        || currentFragment instanceof TripCheckListFragment
                        || currentFragment instanceof AboutFragment)) {
            hideDetailTab();
        }

        // Home hides the toolbar home button. Other fragments only refresh the bottom menu and
        // keep the button's current visibility.
        if (currentFragment instanceof HomeFragment) {
            setToolbarHomeVisibility(false);
        } else {
            updateBottomMenu();
        }

        return isPop;
    }


    /**
     * Replace the current fragment in the main container.
     *
     * @param newFragment Fragment to be replaced with existing fragment.
     */

    public void replaceFragment(Fragment newFragment) {
        replaceFragment(newFragment, true);
    }

    public void replaceFragment(Fragment newFragment, boolean include) {
        // Passing the instance already current does nothing, except for DocumentContainerFragment.
        // For that one, onStart is called directly and the replace logic below still runs.
        if (currentFragment == newFragment) {
            if (currentFragment instanceof DocumentContainerFragment) {
                currentFragment.onStart();
            } else
                return;
        }

        if (newFragment instanceof HomeFragment) {
            CommonHelper.hideSoftKeyboard(this);
        }

        currentFragment = newFragment;
        // The class name serves as both back-stack name and fragment tag, so each fragment class
        // maps to one name.
        String backStateName = currentFragment.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        // Pops down to the newest entry with this name but keeps that entry. For example, with
        // stack [Home, Diary, Currency], a HomeFragment pops Diary and Currency and Home shows
        // again. When that pop happens, no new transaction is made.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        // When nothing was popped but a fragment with this tag is still attached, for instance one
        // added without a back-stack entry, no transaction is made either.
        if (!fragmentPopped && manager.findFragmentByTag(backStateName) == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            // With include false, the back key cannot undo this replace.
            if (include)
                transaction.addToBackStack(backStateName);

            // Animations are given in the order enter, exit, pop enter, pop exit. Document screens
            // and home slide in from the side, the editors and document view rise from the bottom,
            // and all others fade.
            if (newFragment instanceof DocumentContainerFragment
                    || newFragment instanceof HomeFragment
                    || newFragment instanceof DocumentWebCheckinFragment) {
                transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_right_out);
            } else if (newFragment instanceof DocumentViewFragment
                    || newFragment instanceof AddDiaryFragment
                    || newFragment instanceof AddCurrencyFragment) {
                transaction.setCustomAnimations(R.anim.bottom_to_top, R.anim.fade_out, R.anim.fade_in, R.anim.top_to_bottom);
            } else {
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            }

            transaction.replace(R.id.container_for_fragment, currentFragment, backStateName);
            // commit is asynchronous, so the replace runs later on the main thread. Toolbar and
            // bottom-menu updates below therefore happen before the new fragment is attached.
            transaction.commit();
        }

        if (currentFragment instanceof HomeFragment) {
            setToolbarHomeVisibility(false);
        } else {
            setToolbarHomeVisibility(true);
        }

        updateBottomMenu();

        //for handling tab view
        if (isTablet()) {
            // On tablets, these fragments close the detail pane. A BlankFragment instead opens the
            // pane and is also placed in the detail container.
            if (newFragment instanceof MessageFragment
                    || newFragment instanceof DiaryFragment
                    || newFragment instanceof AddDiaryFragment
                    || newFragment instanceof CurrencyFragment
                    || newFragment instanceof AddCurrencyFragment
                    || newFragment instanceof HomeFragment
                    || newFragment instanceof DocumentViewFragment
                    || newFragment instanceof TripCheckListFragment
                    || newFragment instanceof UsefulLinksFragment
                    || newFragment instanceof WebCheckInFragment
                    || newFragment instanceof DocumentWebCheckinFragment
                    || newFragment instanceof AboutFragment
                    || newFragment instanceof WeatherFragment) {
                hideDetailTab();
            }

            if (newFragment instanceof BlankFragment) {
                showDetailTab();
                replaceFragmentTab(newFragment);
            }
        }
    }

    /**
     * Maps the current fragment type to bottom tab index 0 to 4. Any other type, home included,
     * leaves the previous selection in place.
     */
    private void updateBottomMenu() {
        if (currentFragment instanceof DocumentContainerFragment) {
            bottomPanel.updateSelection(0);
        } else if (currentFragment instanceof GuideFragment) {
            bottomPanel.updateSelection(1);
        } else if (currentFragment instanceof MessageFragment) {
            bottomPanel.updateSelection(2);
        } else if (currentFragment instanceof WeatherFragment) {
            bottomPanel.updateSelection(3);
        } else if (currentFragment instanceof CurrencyFragment || currentFragment instanceof AddCurrencyFragment) {
            bottomPanel.updateSelection(4);
        }
    }

    /**
     * Clears sideMenuFragment so that activity results stop going to it. The detail container is
     * looked up each time and may be absent from the layout, hence the null check.
     */
    private void hideDetailTab() {
        sideMenuFragment = null;
        FrameLayout detailContainer = view.findViewById(R.id.container_for_detail);
        if (detailContainer != null)
            detailContainer.setVisibility(View.GONE);

        if (tabDivider != null) {
            tabDivider.setVisibility(View.GONE);
        }
    }

    private void showDetailTab() {
        FrameLayout detailContainer = view.findViewById(R.id.container_for_detail);
        if (detailContainer != null)
            detailContainer.setVisibility(View.VISIBLE);

        if (tabDivider != null) {
            tabDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts as showing only when the container exists and is VISIBLE. GONE and INVISIBLE both
     * return false.
     */
    private boolean isShowingDetailTab() {
        return view.findViewById(R.id.container_for_detail) != null
                && view.findViewById(R.id.container_for_detail).getVisibility() == View.VISIBLE;
    }

    /**
     * Records the fragment, makes the pane visible and replaces the detail content. No back-stack
     * entry is added, so back does not undo this.
     */
    public void replaceFragmentTab(Fragment newFragment) {
        sideMenuFragment = newFragment;
        if (!isShowingDetailTab()) {
            showDetailTab();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.container_for_detail, newFragment);
        transaction.commit();
    }

    /**
     * Handle side Menu click
     *
     * @param sideMenuItem type of side menu item
     */
    private void onSideMenuItemSelected(SideMenuItem sideMenuItem) {
        // The check compares instances, so picking the item whose fragment is already current does
        // nothing.
        if (currentFragment == sideMenuItem.getFragment()) {
            return;
        }
        // Checklist and diary fragments get the current tripId as a "tripId" argument on every
        // pick, replacing any earlier arguments.
        if (sideMenuItem.getFragment() instanceof TripCheckListFragment
                || sideMenuItem.getFragment() instanceof DiaryFragment) {
            Bundle bundle = new Bundle();
            bundle.putString("tripId", tripId);
            sideMenuItem.getFragment().setArguments(bundle);
        }
        // Items are matched by display name, ignoring case. The maps and translate items launch an
        // installed app or open its store listing, Logout ends the session, and any other item
        // goes to replaceFragment.
        if (sideMenuItem.getName().equalsIgnoreCase("Maps")) {
            if (VersionController.isAppInstalled(getApplicationContext(), "com.mapswithme.maps.pro")) {
                Intent mLaunchIntent = getPackageManager().getLaunchIntentForPackage("com.mapswithme.maps.pro");
                // An installed package with no launchable activity returns null here, and then
                // nothing opens.
                if (mLaunchIntent != null) {
                    mLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mLaunchIntent);
                }
            } else {
                // A market: URI needs a store app to handle it. When no activity takes it, the
                // same listing opens as a web page instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mapswithme.maps.pro")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mapswithme.maps.pro")));
                }
            }
        } else if (sideMenuItem.getName().equalsIgnoreCase("Google Translate")) {
            if (VersionController.isAppInstalled(getApplicationContext(), "com.google.android.apps.translate")) {
                Intent mLaunchIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.translate");
                if (mLaunchIntent != null) {
                    mLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mLaunchIntent);
                }
            } else {
                // Same fallback as the maps item: the market: URI first, then the web listing if
                // no activity handles it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.apps.translate")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.translate")));
                }
            }
        } else if (sideMenuItem.getName().equalsIgnoreCase("Logout")) {
            new LogoutManager(this).logoutUser();
        } else {
            replaceFragment(sideMenuItem.getFragment());
        }
    }

    public void setOverRideKeyboardListener(boolean overRideKeyboardListener) {
        this.overRideKeyboardListener = overRideKeyboardListener;
    }

    /**
     * Go to home page
     */
    public void goToHome() {
        // When a home entry is on the back stack, replaceFragment pops back to it rather than
        // adding a new one.
        CommonHelper.hideSoftKeyboard(HomeActivity.this);
        replaceFragment(homeFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded. A current diary editor or messages fragment gets
        // them first; otherwise, on tablets, a diary editor in the detail pane does. Anything else
        // drops the result.
        if (resultCode == RESULT_OK) {
            if (currentFragment instanceof AddDiaryFragment) {
                AddDiaryFragment addDiaryFragment = (AddDiaryFragment) currentFragment;
                addDiaryFragment.activityResult(requestCode, resultCode, data);

            } else if (currentFragment instanceof MessageFragment) {
                MessageFragment allMessageFragment = (MessageFragment) currentFragment;
                allMessageFragment.activityResult(requestCode, resultCode, data);
            } else if (isTablet()) {
                if (sideMenuFragment instanceof AddDiaryFragment) {
                    AddDiaryFragment addDiaryFragment = (AddDiaryFragment) sideMenuFragment;
                    addDiaryFragment.activityResult(requestCode, resultCode, data);
                }
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (currentFragment instanceof MessageFragment) {
            MessageFragment messageFragment = (MessageFragment) currentFragment;
            // The messages fragment may claim the result by returning true. A false return passes
            // the result on to the superclass.
            if (!messageFragment.onPermissionsResult(requestCode, permissions, grantResults)) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onMenuIconClick() {
        try {
            // The menu icon starts a sync only while home is current. Any exception it throws is
            // printed and does not reach the caller.
            if (currentFragment instanceof HomeFragment) {
                ((HomeFragment) currentFragment).startSyncing();
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    protected void onPermissionRequestCompleted() {
    }
}
