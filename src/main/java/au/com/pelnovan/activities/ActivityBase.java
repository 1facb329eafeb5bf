/*
 * Supplies a shared activity shell of toolbar, side drawer, bottom panel, fragment container and
 * weather box that subclasses drive through public setters. onCreate fixes orientation and status
 * bar colour, inflates the layout, wires the views and side menu, counts itself into a static
 * screen count that starts and stops the database, and registers for notification and weather
 * callbacks. onResume marks the app foreground, attaches the keyboard watcher, refreshes the
 * unread indicator and weather, and calls empty hooks that subclasses may override. A permission
 * chain steps through storage, camera, call and location; each denied permission goes through a
 * dialog, then a system request whose result continues the chain or closes the app.
 */
package au.com.pelnovan.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.MainApplication;
import au.com.pelnovan.R;
import au.com.pelnovan.adapter.SideMenuAdapter;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.fragments.AboutFragment;
import au.com.pelnovan.fragments.ArchivedFragment;
import au.com.pelnovan.fragments.DiaryFragment;
import au.com.pelnovan.fragments.HomeFragment;
import au.com.pelnovan.fragments.PrivacyPolicyFragment;
import au.com.pelnovan.fragments.TermsOfUsageFragment;
import au.com.pelnovan.fragments.TripCheckListFragment;
import au.com.pelnovan.fragments.UsefulLinksFragment;
import au.com.pelnovan.fragments.WebCheckInFragment;
import au.com.pelnovan.interfaces.BottomMenuItemClickListener;
import au.com.pelnovan.interfaces.NotificationLocalListener;
import au.com.pelnovan.interfaces.OnKeyboardListener;
import au.com.pelnovan.interfaces.PermissionListener;
import au.com.pelnovan.interfaces.SideMenuClickListener;
import au.com.pelnovan.listitem.SideMenuItem;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.sync.SyncManager;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.androidelements.CustomToolbar;
import au.com.pelnovan.ui.dialog.PermissionDialog;
import au.com.pelnovan.ui.layout.BottomPanelLayout;
import au.com.pelnovan.ui.layout.ThemedToolbar;
import au.com.pelnovan.ui.roboto.RobotoEditText;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.ui.slidingmenu.SlidingMenu;
import au.com.pelnovan.utils.BottomMenuItem;
import au.com.pelnovan.utils.CommonHelper;
import au.com.pelnovan.utils.DisplayManager;
import au.com.pelnovan.utils.ImageUtils;
import au.com.pelnovan.utils.LocalPreferenceManager;
import au.com.pelnovan.utils.WeatherManager;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

public class ActivityBase extends AppCompatActivity implements View.OnClickListener, NotificationLocalListener, DrawerLayout.DrawerListener, SideMenuClickListener, WeatherManager.WeatherListener {

    private static final String TAG = ActivityBase.class.getSimpleName();
    /**
     * Request codes passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult to tell which step of the permission chain has answered.
     */
    public static final int REQUEST_CAMERA = 0x001;
    public static final int REQUEST_STORAGE = 0x002;
    public static final int REQUEST_CALL = 0x003;
    public static final int REQUEST_LOCATION = 0x004;

    private DisplayManager displayManager;
    protected CustomToolbar baseToolbar;
    protected RobotoEditText headerSearchBar;
    protected FrameLayout toolbarContainer, tabBarContainer;
    protected RobotoTextView headerText, headerTextTrans;
    protected ImageView toolbarLogo;
    protected ImageView toolbarNotificationIcon;
    protected RobotoTextView notificationCount;
    protected FrameLayout toolbarNotification;
    protected Toolbar toolbarTrans;
    public ImageButton toolbarReload, toolabarNav, toolBarNavTrans;
    public ImageButton toolBarEmailShare;
    public BottomPanelLayout bottomPanel;
    protected LinearLayout tabDiary, tabGuide, tabDocs, tabMessage, tabInfo;
    protected SideMenuAdapter menuAdapter;
    public HomeFragment homeFragment;

    /**
     * Read from the isTablet boolean resource at the start of onCreate; it decides the locked
     * orientation and whether the tablet email button may show.
     */
    private boolean isTablet;
    /**
     * Screens of this class created and not yet destroyed; the last one to go shuts the database.
     */
    private static int liveScreens = 0;
    protected FrameLayout container;
    ImageView weatherIcon;
    DrawerLayout mainDrawer;
    public ThemedToolbar toolbar;
    FrameLayout menuContainer;
    RecyclerView sideMenuRecycler;
    private ImageView sideMenuImage;
    private RobotoTextView app_version;
    private SlidingMenu slidingMenu;
    public ImageUtils imageUtils;
    private SyncManager syncManager;
    private OnKeyboardListener keyboardListener;
    public Resources resources;

    /**
     * Forwards toolbar menu taps to onMenuIconClick, which does nothing here, so subclasses
     * override that hook or replace the listener through setMenuClickListener.
     */
    public View.OnClickListener menuOnClickListener = view -> onMenuIconClick();

    /**
     * sideMenuItems is the master list built once in initiateSideMenu; items is the subset
     * actually bound to the adapter, refilled by updateSideMenu from the master list.
     */
    public ArrayList<SideMenuItem> sideMenuItems = new ArrayList<>();
    public ArrayList<SideMenuItem> items = new ArrayList<>();

    public View.OnClickListener defaultNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks the drawer at the start edge and flips it, so one tap opens a closed drawer
            // and the next closes it.
            if (mainDrawer.isDrawerOpen(Gravity.START))
                closeDrawer();
            else openDrawer();
        }
    };

    /**
     * Selects the side menu form chosen in updateSideMenu: true shows every entry, false hides the
     * trip-only ones.
     */
    boolean insideTrip = false;
    private boolean isPermissionAsked = false;
    private boolean isPermissionProvided = false;
    private boolean keyboardListenersAttached;
    private ViewGroup rootLayout;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Height taken away from the root layout by the window, for example a 1920 pixel root
            // view and a 1200 pixel layout give 720, which reaches 400 and reports a shown
            // keyboard.
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();

            if (heightDiff >= 400) { // if 400 pixels or more, its probably a keyboard...
                // Runs on every global layout pass, so the listener can receive repeated shown or
                // hidden calls for the same keyboard state.
                onShowKeyboard();
            } else {
                onHideKeyboard();
            }
        }
    };
    private LinearLayout weatherBox;
    private RobotoTextView weatherLoc;
    private RobotoTextView weatherCond;
    private RobotoTextView weatherTemp;
    private WeatherManager weatherManager;
    /**
     * Unread count written on a background thread in setNotificationCount and read on the main
     * thread when that work completes.
     */
    private int notiCount = 0;

    /**
     * check if android version if M ot not. This helps us to detect the permission type to check
     *
     * @return bool value
     */
    public static boolean checkIfAndroidM() {
        // SDK 23 is where runtime permissions begin; below it, checkPermissionProvided skips every
        // check and marks permissions as provided.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    protected void onShowKeyboard() {
        if (keyboardListener != null)
            keyboardListener.keyboardShown();
    }

    protected void onHideKeyboard() {
        if (keyboardListener != null) {
            keyboardListener.keyboardHidden();
        }
    }

    public void setKeyboardListener(OnKeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public SyncManager getSyncManager() {
        // Created lazily so callers can get a manager even before onCreate has built one; onCreate
        // reuses this instance if it already exists.
        if (syncManager == null) syncManager = new SyncManager(this);
        return syncManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        // Must be read before setOrientation, which uses isTablet() to choose landscape or
        // portrait.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        setOrientation();
        if (imageUtils == null)
            imageUtils = new ImageUtils(this);
        if (syncManager == null)
            syncManager = new SyncManager(this);
        if (displayManager == null)
            displayManager = new DisplayManager(this);
        Window window = getWindow();
        // Opaque status bar in the primary theme colour
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeSettings.getColorPrimary(ActivityBase.this));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeSettings.getColorPrimary(ActivityBase.this));
        }
        setContentView(R.layout.activity_base);
        // Must follow setContentView, because initViews looks up views inside the inflated layout.
        initViews();
        // The database is set up only if it is not already running. The last screen's onDestroy
        // shuts it down, so the next onCreate starts it again.
        liveScreens++;
        if (!DBWrapper.isInitiated()) DBWrapper.init(this);
        // Registers this screen with the database so notification changes call
        // notificationChanged, which refreshes the unread indicator.
        DBWrapper.setNotificationLocalListener(this);
        MainApplication.getInstance().setActivityBase(this);
        if (weatherManager == null)
            weatherManager = new WeatherManager(this);
        // Weather results come back through onSuccess and onError; onResume starts each update.
        weatherManager.setListener(this);
    }


    /**
     * @param fragment initialize the side menu fragment
     */
    public void setSlidingMenuFragment(Fragment fragment) {
        // A null fragment is rejected with an exception rather than leaving the menu frame empty.
        if (fragment == null) {
            throw new IllegalStateException("side menu fragment can not be empty");
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.menu_frame, fragment);
        transaction.commit();
    }

    /**
     * set the side menu (the drawer) visible
     */
    public void showSideMenu() {
        openDrawer();
    }

    public void hideSideMenu() {
        closeDrawer();
    }

    public void toggleSideMenu() {
        // The listener ignores the view passed in, so this behaves the same as tapping the
        // navigation button.
        defaultNavigationClickListener.onClick(toolabarNav);

    }

    public boolean isShowingSideMenu() {
        // Checks the menu container view itself, while the navigation listener checks the start
        // edge; both refer to the drawer holding the side menu.
        return mainDrawer.isDrawerOpen(menuContainer);
    }

    public boolean isTablet() {
        return isTablet;
    }

    /**
     * initialize the views for this activity
     */
    private void initViews() {
        container = findViewById(R.id.fragment_container);
        toolbar = findViewById(R.id.toolbar_container);
        // Logo, heading and navigation button are taken from the themed toolbar, so later
        // visibility changes act on the toolbar's own child views.
        toolbarLogo = toolbar.getToolbarLogo();
        headerText = toolbar.getToolbarHeading();
        toolabarNav = (ImageButton) toolbar.getToolbarNav();
        mainDrawer = findViewById(R.id.main_drawer);
        sideMenuRecycler = findViewById(R.id.side_menu_recycler);
        menuContainer = findViewById(R.id.menu_container);
        bottomPanel = findViewById(R.id.bottom_panel);
        sideMenuImage = findViewById(R.id.side_menu_logo);
        app_version = findViewById(R.id.app_version);
        toolbar.setNavigationClickListener(defaultNavigationClickListener);
        toolbar.setToolbarMenuClickListener(menuOnClickListener);
        toolbar.setToolbarNotificationClickListener(this);
        weatherLoc = findViewById(R.id.weather_loc);
        weatherBox = findViewById(R.id.weather_section);
        weatherCond = findViewById(R.id.weather_cond);
        weatherTemp = findViewById(R.id.weather_temp);
        weatherIcon = findViewById(R.id.weather_icon);
        // Closed without animation so the drawer is already shut when the screen first appears,
        // before the drawer listener is added.
        closeDrawer(false);
        mainDrawer.addDrawerListener(this);
        toolbar.prepareLightTheme();
        toolbar.showLogo();
        initiateSideMenu();
    }


    private void initiateSideMenu() {
        setSideMenuLogo();
        // Reuses an existing home fragment, so the Home entry and getHomeFragment return the same
        // instance.
        if (homeFragment == null) homeFragment = new HomeFragment();
        sideMenuItems.add(new SideMenuItem(R.drawable.ic_icon_home, "Home", homeFragment));
        sideMenuItems.add(new SideMenuItem(R.drawable.ic_icon_triplist, "Trip Check List", new TripCheckListFragment()));
        sideMenuItems.add(new SideMenuItem(R.drawable.ic_online_checkin, "Online Check-in", new WebCheckInFragment()));
        sideMenuItems.add(new SideMenuItem(R.drawable.ic_icon_archieved, "Archived Trips", new ArchivedFragment()));
        sideMenuItems.add(new SideMenuItem(R.drawable.ic_icon_diary, "Diary", new DiaryFragment()));
        sideMenuItems.add(new SideMenuItem(R.drawable.ic_icon_hyperlink, "Useful Links", new UsefulLinksFragment()));
        // Entries with a null fragment open no fragment screen; the click listener decides what
        // they do.
        sideMenuItems.add(new SideMenuItem(R.drawable.ic_icon_maps, "Maps", null));
        sideMenuItems.add(new SideMenuItem(R.drawable.ic_icon_about, "About Acme Journeys", new AboutFragment()));
        sideMenuItems.add(new SideMenuItem(R.drawable.ic_icon_terms, "Terms of Service", new TermsOfUsageFragment()));
        sideMenuItems.add(new SideMenuItem(R.drawable.ic_icon_privacy, "Privacy Policy", new PrivacyPolicyFragment()));
        sideMenuItems.add(new SideMenuItem(R.drawable.ic_icon_translator, "Google Translate", null));
        // A blank entry with icon 0 and an empty name is kept in the list between the other
        // entries and Logout.
        sideMenuItems.add(new SideMenuItem(0, "", null));
        sideMenuItems.add(new SideMenuItem(R.drawable.ic_icon_logout, "Logout", null));
        // The adapter is bound to items, which stays empty until updateSideMenu fills it from
        // sideMenuItems.
        menuAdapter = new SideMenuAdapter(this, items);
        sideMenuRecycler.setLayoutManager(new LinearLayoutManager(this));
        sideMenuRecycler.setAdapter(menuAdapter);
    }

    private void setSideMenuLogo() {
        try {
            String logoImagePath = SessionManager.getSideMenuLogoPath();
            System.out.println("ActivityBase: " + logoImagePath);
            // If the session path is null, new File throws a NullPointerException, which the catch
            // block turns into the bundled drawable.
            Uri logo = Uri.fromFile(new File(logoImagePath));
            // getIdentifier returns 0 when no drawable of that name exists; the value serves as
            // the fallback image for the image loader.
            int documentIcon = resources.getIdentifier("temora_travel_logo", "drawable", getPackageName());
            MainApplication.getInstance().loadImage(logo.toString(), sideMenuImage, documentIcon);
            app_version.setText("v1.0.8");

        } catch (Exception e) {
            // Any failure while building the URI or loading falls back to the bundled logo
            // drawable set directly on the side menu image.
            int documentIcon = resources.getIdentifier("temora_travel_logo", "drawable", getPackageName());
            sideMenuImage.setImageResource(documentIcon);
        }
    }

    public boolean isBottomMenuInitiated() {
        return bottomPanel.isInitiated();
    }

    /**
     * @param menuItems sets the menu items to bottom panel
     */
    public void setBottomMenus(ArrayList<BottomMenuItem> menuItems) {
        bottomPanel.setMenuItems(menuItems);
    }

    public void setBottomItemClickListner(BottomMenuItemClickListener listener) {
        bottomPanel.setListener(listener);
    }

    /**
     * Hidden uses GONE, so the fragment container can take the space the bottom panel used.
     */
    public void setBottomPanelVisibility(boolean isVisible) {
        if (isVisible) {
            bottomPanel.setVisibility(View.VISIBLE);
        } else {
            bottomPanel.setVisibility(View.GONE);
        }
    }

    public void selectFirstBottomTab() {
        bottomPanel.selectFirstItem();
    }

    public HomeFragment getHomeFragment() {
        return homeFragment;
    }

    public void setNotificationCount() {
        // Reads the unread count from the database off the main thread, storing it in notiCount
        // before completing.
        Completable completable = Completable.create(emitter -> {
            notiCount = DBWrapper.getNotificationCount();
            emitter.onComplete();
        });
        CompletableObserver completableObserver = new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // Zero unread hides the indicator dot; any other count shows it, with no number
                // displayed here.
                if (notiCount == 0) {
                    toolbar.getToolbarUnreadIndicator().setVisibility(View.GONE);
                } else {
                    toolbar.getToolbarUnreadIndicator().setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onError(Throwable e) {

            }
        };
        // Database work runs on a fresh thread and the completion callback is delivered on the
        // main thread, where touching the toolbar is allowed.
        completable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(completableObserver);

    }

    public ImageButton getToolabarNav() {
        return toolabarNav;
    }

    public void hideToolBar() {
        toolbar.setVisibility(View.GONE);
    }

    public void hideToolBar(boolean shouldHide) {
        // Both values hide the toolbar: true uses INVISIBLE so its space stays reserved, false
        // uses GONE so the content moves up.
        toolbar.setVisibility(shouldHide ? View.INVISIBLE : View.GONE);
    }

    public void showToolBar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void showToolbarLogo() {
        try {
            toolbar.showLogo();
            // The logo is shown first, then its image is loaded from the session's logo path; any
            // exception is printed and the toolbar stays as it is.
            loadImageToToolbarLogo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImageToToolbarLogo() {
        try {
            String logoImagePath = SessionManager.getLogoImagePath();
            System.out.println("ActivityBase: " + logoImagePath);
            Uri logo = Uri.fromFile(new File(logoImagePath));
            int documentIcon = resources.getIdentifier("temora_travel_logo", "drawable", getPackageName());
            // Loads the session logo file into the toolbar logo, with the named drawable as the
            // placeholder image.
            MainApplication.getInstance().loadImage(logo.toString(), toolbar.getToolbarLogo(), documentIcon);
        } catch (Exception e) {
            // Any failure while resolving or loading the path falls back to the bundled drawable.
            int documentIcon = resources.getIdentifier("temora_travel_logo", "drawable", getPackageName());
            toolbar.getToolbarLogo().setImageResource(documentIcon);
            System.out.println("documentIcon: " + documentIcon);
        }
    }

    public void hideToolbarLogo() {
        toolbarLogo.setVisibility(View.GONE);
        headerText.setVisibility(View.VISIBLE);
    }

    public void hideBar() {
        hideToolBar();
    }

    /**
     * @param view inflate container will add the view
     */
    public void inflateContainer(View view) {
        // Clears the container first so only the given view is shown, not stacked on earlier
        // content.
        container.removeAllViews();
        container.addView(view);
    }

    public void setToolbarHomeVisibility(boolean shouldHide) {
        // True shows the home icon and false hides it.
        if (shouldHide) toolbar.showHomeIcon();
        else toolbar.hideHomeIcon();
    }

    public void setToolbarHomeClickListener(View.OnClickListener listener) {
        toolbar.setToolbarHomeClickListener(listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setAppInBackground();
    }

    private void setAppInBackground() {
        // Stored in shared preferences so code outside this activity can see whether a screen is
        // in front; onResume writes true again.
        LocalPreferenceManager.storeIntoSharedPreferenceBool("appInForeGround", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAppInForeground();
        // Safe to call on every resume because attachKeyboardListeners returns early when already
        // attached.
        attachKeyboardListeners();
        setNotificationCount();
        updateLocation();
        // Both flags are set directly here, and onPermissionRequestCompleted runs on every resume
        // without going through checkPermissionProvided.
        isPermissionAsked = true;
        isPermissionProvided = true;
        onPermissionRequestCompleted();
        // Results arrive asynchronously in onSuccess or onError, which fill or hide the weather
        // box.
        weatherManager.updateWeather();
    }

    public void setInsideTrip(boolean insideTrip) {
        this.insideTrip = insideTrip;
    }

    public void updateSideMenu() {
        if (insideTrip) showFullList();
        else showCustomList();
    }

    private void showCustomList() {
        items.clear();
        for (SideMenuItem item : sideMenuItems) {
            // Names are compared ignoring case, so outside a trip the Home, Trip Check List and
            // Diary entries are left out; from the thirteen entries built in initiateSideMenu, ten
            // remain.
            if (item.getName().equalsIgnoreCase("Diary")
                    || item.getName().equalsIgnoreCase("Trip Check List")
                    || item.getName().equalsIgnoreCase("Home")
            )
                continue;
            items.add(item);
        }
        // The adapter holds a reference to items, so clearing and refilling it in place followed
        // by this notification refreshes the menu.
        menuAdapter.notifyDataSetChanged();
    }

    private void showFullList() {
        items.clear();
        items.addAll(sideMenuItems);
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Empty hook run by menuOnClickListener; subclasses override it to react to the toolbar menu
     * button.
     */
    protected void onMenuIconClick() {

    }

    private void checkPermissionProvided(String permission) {

        String permissionType = "";
        // Maps the localized permission name to an Android permission; on API 33 and later storage
        // means READ_MEDIA_IMAGES, on older releases READ_EXTERNAL_STORAGE.
        if (permission.equalsIgnoreCase(resources.getString(R.string.storage))) {
            permissionType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ?
                    Manifest.permission.READ_MEDIA_IMAGES
                    : Manifest.permission.READ_EXTERNAL_STORAGE;
        } else if (permission.equalsIgnoreCase(resources.getString(R.string.call))) {
            permissionType = Manifest.permission.CALL_PHONE;
        } else if (permission.equalsIgnoreCase(resources.getString(R.string.camera))) {
            permissionType = Manifest.permission.CAMERA;
        } else if (permission.equalsIgnoreCase(resources.getString(R.string.location))) {
            permissionType = Manifest.permission.ACCESS_FINE_LOCATION;
        }

        if (checkIfAndroidM()) {
            // A denied permission first shows the app's own explanation dialog; the system request
            // only starts once the user accepts it.
            if (ContextCompat.checkSelfPermission(this, permissionType)
                    == PackageManager.PERMISSION_DENIED) {
                // Permission is not granted
                PermissionDialog dialog = new PermissionDialog(this, permission, new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // Accepting the dialog starts the system request with the code for this
                        // step, so onRequestPermissionsResult can move the chain on.
                        if (permission.equalsIgnoreCase(getResources().getString(R.string.storage))) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                ActivityCompat.requestPermissions(ActivityBase.this,
                                        new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                                        ActivityBase.REQUEST_STORAGE);
                            } else {
                                // Before API 33 the storage request asks for both read and write
                                // external storage in a single prompt.
                                ActivityCompat.requestPermissions(ActivityBase.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        ActivityBase.REQUEST_STORAGE);
                            }


                        } else if (permission.equalsIgnoreCase(getResources().getString(R.string.camera))) {
                            ActivityCompat.requestPermissions(ActivityBase.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    ActivityBase.REQUEST_CAMERA);
                        } else if (permission.equalsIgnoreCase(getResources().getString(R.string.call))) {
                            ActivityCompat.requestPermissions(ActivityBase.this,
                                    new String[]{Manifest.permission.CALL_PHONE},
                                    ActivityBase.REQUEST_CALL);
                        } else if (permission.equalsIgnoreCase(getResources().getString(R.string.location))) {
                            // Location asks for coarse and fine together, while the earlier check
                            // looks only at fine location.
                            ActivityCompat.requestPermissions(ActivityBase.this,
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION},
                                    ActivityBase.REQUEST_LOCATION);
                        }
                    }

                    @Override
                    public void onPermissionDenied() {
                        // Declining the explanation dialog ends the app through ClosingActivity
                        // instead of continuing without the permission.
                        closeApplication();
                    }
                });
                dialog.showDialog();

            } else {
                // Already granted: move straight to the next step in the fixed order storage,
                // camera, call, location.
                if (permission.equalsIgnoreCase(resources.getString(R.string.storage))) {
                    checkPermissionProvided(resources.getString(R.string.camera));
                } else if (permission.equalsIgnoreCase(resources.getString(R.string.camera))) {
                    checkPermissionProvided(resources.getString(R.string.call));
                } else if (permission.equalsIgnoreCase(resources.getString(R.string.call))) {
                    checkPermissionProvided(resources.getString(R.string.location));
                } else if (permission.equalsIgnoreCase(resources.getString(R.string.location))) {
                    // Location is the last step, so reaching it granted marks the chain as
                    // finished.
                    isPermissionAsked = false;
                    isPermissionProvided = true;
                }
            }


        } else {
            // Below API 23 permissions are granted at install, so none are checked.
            isPermissionProvided = true;
        }
    }

    public boolean isPermissionProvided() {
        // The permission checks here run only when the flag is false, and their results do not
        // change the return value.
        if (!isPermissionProvided) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
            }
        }

        // Returns true on every path.
        return true;
    }

    private void closeApplication() {
        Intent newIntent = new Intent(this, ClosingActivity.class);
        // CLEAR_TOP removes any activities above ClosingActivity if it is already on the back
        // stack, and finish ends this screen too.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newIntent);
        finish();
    }

    /**
     * Empty hook called from onResume and when the location step is granted; subclasses override
     * it to start permission-dependent work.
     */
    protected void onPermissionRequestCompleted() {
    }

    private void setAppInForeground() {
        LocalPreferenceManager.storeIntoSharedPreferenceBool("appInForeGround", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detachKeyboardListener();
        // Decrements the shared screen count and shuts the database at zero; for example, with two
        // screens open the first destroy leaves 1 and the second reaches 0 and destroys it.
        if (--liveScreens == 0) DBWrapper.destroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void attachKeyboardListeners() {
        try {
            // The flag prevents registering the same layout listener twice across repeated
            // resumes.
            if (keyboardListenersAttached) {
                return;
            }
            rootLayout = findViewById(R.id.activity_root_view);

            if (rootLayout.getViewTreeObserver() != null) {
                rootLayout.getViewTreeObserver()
                        .addOnGlobalLayoutListener(keyboardLayoutListener);
            }

            // Set only after registration succeeds; if the lookup throws, the flag stays false and
            // the next resume tries again.
            keyboardListenersAttached = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void detachKeyboardListener() {
        try {
            if (!keyboardListenersAttached) {
                return;
            }
            // Uses the rootLayout saved in attachKeyboardListeners, so detaching is only tried
            // after a successful attach.
            rootLayout.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(keyboardLayoutListener);

            keyboardListenersAttached = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // This activity is set as the notification icon's listener in initViews; clicks from any
        // other view are ignored.
        if (v == toolbar.getToolbarNotification()) {
            showNotification();
        }
    }


    private void showNotification() {
        Intent notificationIntent = new Intent(this, NotificationActivity.class);
        startActivity(notificationIntent);
        // Slides the notification screen in from the left while this screen fades out.
        overridePendingTransition(R.anim.slide_left_in, R.anim.fade_out);
    }

    public void changeNotificationVisibility(boolean shouldShow) {
        if (shouldShow) {
            toolbar.getToolbarNotification().setVisibility(View.VISIBLE);
        } else toolbar.getToolbarNotification().setVisibility(View.GONE);
    }

    public void setHeaderText(String text) {
        toolbar.setHeaderText(text);
    }

    public void setHeaderText(int rid) {
        toolbar.setHeaderText(rid);

    }

    public void changeHeaderTextVisibility(boolean shouldShow) {
        if (shouldShow) {
            headerText.setVisibility(View.VISIBLE);
        } else headerText.setVisibility(View.GONE);
    }

    public void changeMenuIcon(int icon) {
        changeMenuIconVisibility(true);
        // Makes the toolbar reload button visible before changing its icon, so a new icon is never
        // set on a hidden button.
        toolbar.getToolbarReload().setImageResource(icon);

    }

    public void changeToolbarMenuIcon(int icon, boolean shouldShow) {
        // Unlike changeMenuIcon, the caller chooses visibility, so the icon can be changed while
        // the button stays hidden.
        toolbar.getToolbarReload().setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        toolbar.getToolbarReload().setImageResource(icon);
    }

    public void noMenuIcon() {
        changeNotificationVisibility(false);
        toolbar.getToolbarReload().setVisibility(View.GONE);
    }

    public void showMenuIcon() {
        changeNotificationVisibility(true);
        toolbar.getToolbarReload().setVisibility(View.VISIBLE);
    }

    public void changeMenuIconVisibility(boolean shouldShow) {
        if (!shouldShow) {
            // Visibility changes only when the state differs; hiding uses GONE and showing brings
            // back either an INVISIBLE or a GONE button.
            if (toolbar.getToolbarReload().getVisibility() == View.VISIBLE) {
                toolbar.getToolbarReload().setVisibility(View.GONE);
            }
        } else {
            if (toolbar.getToolbarReload().getVisibility() == View.INVISIBLE ||
                    toolbar.getToolbarReload().getVisibility() == View.GONE) {
                toolbar.getToolbarReload().setVisibility(View.VISIBLE);
            }
        }
    }

    public void setNavigationVisibility(boolean shouldShow) {
        if (shouldShow) toolbar.getToolbarNav().setVisibility(View.VISIBLE);
        else toolbar.getToolbarNav().setVisibility(View.GONE);
    }

    public void setNavigationIcon(int icon) {
        // Only a GONE button is made visible; an INVISIBLE one keeps its state while the icon
        // changes.
        if (toolbar.getToolbarNav().getVisibility() == View.GONE) {
            setNavigationVisibility(true);

        }
        toolbar.getToolbarNav().setImageResource(icon);
    }


    //permission callback
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If the image helper handles the result, for example a request it made itself, the empty
        // statement ends processing here and the chain below is skipped.
        if (imageUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)) ;
        else {

            if (requestCode == REQUEST_STORAGE) {
                if (verifyPermissions(grantResults)) {
                    // A granted storage result moves on to camera; any refusal closes the app.
                    checkPermissionProvided(resources.getString(R.string.camera));
                } else {
                    closeApplication();
                }
            } else if (requestCode == REQUEST_CAMERA) {
                if (verifyPermissions(grantResults)) {
                    checkPermissionProvided(resources.getString(R.string.call));
                } else {
                    closeApplication();
                }
            } else if (requestCode == REQUEST_CALL) {
                if (verifyPermissions(grantResults)) {
                    checkPermissionProvided(resources.getString(R.string.location));
                } else {
                    closeApplication();
                }
            } else if (requestCode == REQUEST_LOCATION) {
                // Location is the final step: a grant marks the chain finished and runs the
                // completion hook.
                if (verifyPermissions(grantResults)) {
                    isPermissionAsked = false;
                    isPermissionProvided = true;
                    onPermissionRequestCompleted();
                } else {
                    closeApplication();
                }
            } else {
                // Codes not used by this class go to the default handling, which forwards results
                // to fragments that made the request.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * replace the toolbar navigation click listener, ignoring null
     */
    public void setNavigationClickListener(View.OnClickListener onNavigationClickListener) {
        // Null is ignored, so the default drawer toggle stays in place rather than leaving the
        // button without a listener.
        if (onNavigationClickListener != null)
            this.toolbar.setNavigationClickListener(onNavigationClickListener);
    }

    /**
     * set the orientation of the device while running the application
     */
    protected void setOrientation() {
        if (isTablet()) {
            // Tablets are locked to landscape and phones to portrait; called from onCreate once
            // isTablet has been read.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * @param grantResults all the grant results after asking for a permission
     * @return all provided or not
     */
    public boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            // An empty result array, which Android delivers when a permission request is
            // interrupted, counts as not granted.
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            // One refusal is enough to fail, for example GRANTED then DENIED returns false.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty hook called on every resume; subclasses override it to refresh location-based content.
     */
    public void updateLocation() {
    }

    public void setMenuClickListener(View.OnClickListener onClickListener) {
        toolbar.setToolbarMenuClickListener(onClickListener);
    }

    public void setNotificationClickListener(View.OnClickListener listener) {
        toolbar.setToolbarNotificationClickListener(listener);
    }

    // Toolbar Text Menu

    public void showTextMenu() {
        toolbar.showTextMenu();
    }

    public void hideTextMenu() {
        toolbar.hideTextMenu();
    }

    public void setTextMenuClickListener(View.OnClickListener onClickListener) {
        toolbar.setTextMenuClickListener(onClickListener);
    }

    @Override
    public void notificationChanged() {
        // Database notification callbacks may arrive off the main thread, so the refresh is posted
        // to the UI thread, and setNotificationCount then moves the count query to its own thread.
        runOnUiThread(this::setNotificationCount);

    }

    public void changeEmailShareVisibility(boolean shouldShow) {
        toolBarEmailShare.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    public void setEmailClickListener(View.OnClickListener onClickListener) {
        toolBarEmailShare.setOnClickListener(onClickListener);
    }

    // DrawerLayout.DrawerListener Protocols
    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(@NonNull View view) {
        // Opening or closing the drawer hides the soft keyboard so it does not cover the menu or
        // stay up over the content.
        CommonHelper.hideSoftKeyboard(this);
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        CommonHelper.hideSoftKeyboard(this);
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onSideMenuItemClicked(SideMenuItem item) {
        // Closes the drawer only; subclasses override this to act on the chosen entry.
        closeDrawer();
    }

    protected void openDrawer() {
        // Both open and close act on the menu container view, animated unless closeDrawer(false)
        // is used.
        mainDrawer.openDrawer(menuContainer, true);
    }

    protected void closeDrawer() {
        closeDrawer(true);
    }

    protected void closeDrawer(boolean animate) {
        mainDrawer.closeDrawer(menuContainer, animate);
    }

    public void preparePrimaryThemeToolbar() {
        checkToolbarVisibility();
        toolbar.preparePrimaryTheme();
    }

    private void checkToolbarVisibility() {
        // Theme changes first make a hidden toolbar visible again, since a previous screen may
        // have hidden it.
        if (toolbar.getVisibility() != View.VISIBLE)
            toolbar.setVisibility(View.VISIBLE);
    }

    public void prepareTransparentTheme() {
        checkToolbarVisibility();
        toolbar.prepareTransparentTheme();
    }

    public void prepareLightThemeToolbar() {
        checkToolbarVisibility();
        toolbar.prepareLightTheme();
        // The light theme is always paired with the logo, as initViews does on first setup.
        toolbar.showLogo();

    }

    /**
     * Trip identifier held by the activity so fragments can share it through getTripId and
     * setTripId.
     */
    public String tripId;

    public void setTripId(String id) {
        this.tripId = id;
    }

    public String getTripId() {
        return tripId;
    }

    public void lockDrawer(boolean shouldLock) {
        // Locking keeps the drawer closed and blocks opening it by swipe; unlocking restores
        // normal swipe behaviour.
        if (shouldLock) mainDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        else
            mainDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void changeHomeIconVisibility(boolean shouldShow) {
        if (!shouldShow)
            toolbar.hideHomeIcon();
        else toolbar.showHomeIcon();

    }

    public void setToolbarTabEmailVisibility(boolean shouldShow) {
        // Phones always hide the tablet email button, whatever the caller asks for.
        if (isTablet)
            toolbar.setToolbarTabEmailVisibility(shouldShow);
        else
            toolbar.setToolbarTabEmailVisibility(false);

    }

    public void setToolbarTabEmailClickListener(View.OnClickListener listener) {
        toolbar.setToolbarTabEmailClickListener(listener);
    }

    @Override
    public void onSuccess() {
        // Fills the weather box views with the fetched data, then shows the box.
        weatherManager.updateWeatherWithView(true, weatherBox, weatherIcon, weatherLoc, weatherCond, weatherTemp);
        weatherBox.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError() {
        // Passes false so the manager can reset the views, then hides the whole weather box.
        weatherManager.updateWeatherWithView(false, weatherBox, weatherIcon, weatherLoc, weatherCond, weatherTemp);
        weatherBox.setVisibility(View.GONE);
    }
}
