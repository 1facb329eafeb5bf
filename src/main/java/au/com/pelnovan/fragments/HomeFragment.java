/*
 * Shows the user's trips under an Upcoming and a Past tab, loading both lists from the database on
 * an io thread and rebuilding the one visible list on the main thread. Sync callbacks drive
 * refreshes: a finished full sync reloads both lists, a trip's SYNC action records its id so the
 * next onSelection swaps only that row, and image downloads redraw the list. Selecting a trip
 * opens the first bottom tab, after syncing the trip if it is not yet synced. The five bottom tabs
 * are registered with the activity only once, and a countdown dialog may follow a completed sync.
 * Because the fragment is every listener at once, tagSelection, syncingTripId, tripIndex and
 * tripId are shared state across these callbacks.
 */
package au.com.pelnovan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.adapter.TripAdapter;
import au.com.pelnovan.constants.StringConstants;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.BottomMenuItemClickListener;
import au.com.pelnovan.interfaces.SelectionListener;
import au.com.pelnovan.interfaces.SyncListener;
import au.com.pelnovan.interfaces.SyncNotificationListener;
import au.com.pelnovan.interfaces.TripImageDownloadListener;
import au.com.pelnovan.interfaces.TripOptionListener;
import au.com.pelnovan.listitem.Trip;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.sync.SyncManager;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.EmptyPlaceHolder;
import au.com.pelnovan.ui.dialog.CountDownDialog;
import au.com.pelnovan.ui.layout.ThemedSelectableTag;
import au.com.pelnovan.ui.toast.ToastHelper;
import au.com.pelnovan.utils.BottomMenuItem;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home screen fragment that shows the user's trips.
 *
 */

public class HomeFragment extends Fragment implements View.OnClickListener,
        SyncNotificationListener, SyncListener, SelectionListener, TripOptionListener, BottomMenuItemClickListener, TripImageDownloadListener {

    private static final String TAG = "HomeFragment";
    public static final  int FIRST   = 0;
    public static final  int NO_TRIP_INDEX  = -1;
    /**
     * Read from SessionManager in onCreate and again in each onStart, and cleared by showCountdown
     * once the countdown has been handled.
     */
    boolean needCountDown = false;
    private HomeActivity            baseActivity;
    private RecyclerView            recyclerView;
    private TripAdapter             adapter;
    /**
     * The list the adapter draws; it is never reassigned, only cleared, refilled or patched in
     * place, and this same instance is passed to the adapter in initViews.
     */
    private ArrayList<Trip>         trips = new ArrayList<>();
    /**
     * Replaced wholesale by updateDataList from the database; onSelection copies from one of these
     * two into trips.
     */
    private ArrayList<Trip>         upcomingTrips = new ArrayList<>();
    private ArrayList<Trip>         pastTrips     = new ArrayList<>();
    private ArrayList<BottomMenuItem> bottomMenuItems = new ArrayList<>();
    private CountDownDialog         countDownDialog;
    private FrameLayout             reload;
    private ImageView               reloadImageView;
    private EmptyPlaceHolder        emptyPlaceHolder;
    private ThemedSelectableTag     themedSelectableTag;
    private SyncManager             syncManager;
    /**
     * Set by a trip's SYNC action and consumed in updateDataList's callback, where it opens the
     * first bottom tab instead of the countdown.
     */
    private boolean isSingleTripSync = false;
    private boolean proceed = false;
    private boolean needSync = false;
    private View                    view;
    /**
     * Guards the redraw in updateDataList, whose database load starts in onCreate and can finish
     * before initViews has found the views.
     */
    private boolean                 isViewInitiated = false;
    /**
     * Gates the countdown so that it only appears once a full sync has reported completion.
     */
    private boolean                 syncCompleted = false;
    /**
     * True means the Upcoming tab and upcomingTrips, false the Past tab and pastTrips.
     */
    private boolean                 tagSelection = true;
    private String                  emptyMessage;
    /**
     * Row changed by a single-trip swap, or NO_TRIP_INDEX when the whole list was rebuilt; this
     * picks notifyItemChanged over notifyDataSetChanged.
     */
    private int                     tripIndex = NO_TRIP_INDEX;
    /**
     * Keeps the empty placeholder hidden until the first database load completes, so an empty list
     * is not shown as "no trips" while loading.
     */
    private boolean                 isDataFetched = false;
    private String                  syncingTripId = null;
    /**
     * Id of the last trip selected or synced; onBottomItemClick passes it to the tab fragment.
     */
    private String                  tripId;
    private HashMap<Integer , ArrayList<Trip>> dataSet;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a HomeActivity; the sync manager and session flags are
        // read here because the database load starts before any view exists.
        baseActivity = (HomeActivity) getActivity();
        syncManager = baseActivity.getSyncManager();
        needCountDown = SessionManager.isCountDownNeeded();
        needSync = SessionManager.isSyncNeeded();
        updateDataList();
        Log.d(TAG, "onCreate: complete");
    }

    /**
     * Reads both lists off the main thread, then on the main thread redraws if views exist and
     * either opens the first bottom tab after a single-trip sync or shows the countdown when one
     * is due and a full sync has finished.
     */
    private void updateDataList() {
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@NonNull CompletableEmitter emitter) throws Exception {
                // New list instances are assigned here; trips only sees them once onSelection
                // copies from them.
                upcomingTrips = DBWrapper.getUpcomingTrips();
                pastTrips = DBWrapper.getPastTrips();
                isDataFetched = true;
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onComplete() {
                if (isViewInitiated){
                    onSelection(tagSelection);
                }
                if(isSingleTripSync) {
                    isSingleTripSync = false;
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            baseActivity.selectFirstBottomTab();
                        }
                    });
                }else if(needCountDown && syncCompleted) {
                    showCountdown();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_activity, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every return to this screen, restoring the home toolbar and hiding the bottom
        // panel that trip screens use.
        baseActivity.isDocumentFirstTime = true;
        updateToolbar();
        baseActivity.setInsideTrip(false);
        baseActivity.updateSideMenu();
        baseActivity.setBottomPanelVisibility(false);
        baseActivity.showToolbarLogo();
        needCountDown = SessionManager.isCountDownNeeded();
        needSync = SessionManager.isSyncNeeded();
        // Syncs only when the session asks for it and permission is granted; the flag is cleared
        // either way, so without permission that sync is skipped rather than kept.
        if(needSync && baseActivity.isPermissionProvided()) {
            startSyncing(false);
        }
        SessionManager.setSyncNeeded(false);
        // Clearing any pending single-row swap makes the onSelection below rebuild the whole list.
        tripIndex = NO_TRIP_INDEX;
        syncingTripId = null;
        themedSelectableTag.setSelection(tagSelection);
        onSelection(tagSelection);
        // Registers this fragment on the shared sync manager at every start so that sync and image
        // callbacks reach it.
        syncManager.setSyncListener(this);
        syncManager.setTripImageDownloadListener(this);
    }

    private void updateToolbar() {
        baseActivity.prepareLightThemeToolbar();
        baseActivity.changeMenuIcon(R.drawable.reload_icon_03);
        baseActivity.changeNotificationVisibility(true);
        baseActivity.setToolbarHomeVisibility(false);
        baseActivity.setNavigationIcon(R.drawable.ic_icon_menubar);
        baseActivity.setNavigationClickListener(baseActivity.defaultNavigationClickListener);
        baseActivity.setMenuClickListener(baseActivity.menuOnClickListener);
        baseActivity.lockDrawer(false);
    }

    private void initViews() {
        themedSelectableTag = view.findViewById(R.id.selectable_tag);
        recyclerView = view.findViewById(R.id.trip_recycler);
        reload = view.findViewById(R.id.reload);
        reloadImageView = view.findViewById(R.id.reload_icon);
        emptyPlaceHolder = view.findViewById(R.id.empty_placeholder);
        // Tints the reload icon with the theme colour for index 0.
        reloadImageView.setColorFilter(ThemeSettings.getColor(baseActivity, 0));
        reload.setOnClickListener(this);
        themedSelectableTag.setOptions("Upcoming", "Past");
        themedSelectableTag.setListener(this);
        adapter = new TripAdapter(baseActivity, trips, this);
        // Tablets get a grid of five columns, phones a single column.
        if(baseActivity.isTablet()){
            recyclerView.setLayoutManager(new GridLayoutManager(baseActivity, 5));
        }else {
            recyclerView.setLayoutManager(new LinearLayoutManager(baseActivity));
        }
        recyclerView.setAdapter(adapter);
        // The bottom menu is built once per activity; each item carries a fresh fragment instance
        // that onBottomItemClick later fills with arguments and shows.
        if(!baseActivity.isBottomMenuInitiated()) {
            baseActivity.setBottomItemClickListner(this);
            bottomMenuItems.clear();
            bottomMenuItems.add(new BottomMenuItem(R.drawable.docs_unselected_icon_01, R.drawable.docs_selected_icon_01, "Docs", new DocumentContainerFragment()));
            bottomMenuItems.add(new BottomMenuItem(R.drawable.guide_unselected_icon_01, R.drawable.guide_selected_icon_01, "Guide", new GuideFragment()));
            bottomMenuItems.add(new BottomMenuItem(R.drawable.message_unselected_icon_01, R.drawable.message_selected_icon_01, "Message", new MessageFragment()));
            bottomMenuItems.add(new BottomMenuItem(R.drawable.weather_unselected, R.drawable.weather_selected, "Weather", new WeatherFragment()));
            bottomMenuItems.add(new BottomMenuItem(R.drawable.curency_unselected_icon_01, R.drawable.currency_selected_icon_01, "Currency",  new CurrencyFragment()));
            baseActivity.setBottomMenus(bottomMenuItems);
        }
        // Set last, so updateDataList only redraws once every view field above is assigned.
        isViewInitiated = true;
    }

    /**
     * True re-reads the database, and the redraw follows in updateDataList's callback; false
     * redraws from the lists already in memory.
     */
    private void setData(boolean reloadFromDb) {
        if(reloadFromDb) {
            updateDataList();
        }else {
            themedSelectableTag.setSelection(tagSelection);
            onSelection(tagSelection);
        }
    }

    private void showCountdown() {
        // Returns before clearing the flags, so for an admin client login the countdown stays
        // pending in the session.
        if(baseActivity.isAdminClientLogin) {
            return;
        }
        // Flags are cleared before the trip check, so with no upcoming trips the countdown is
        // dropped, not deferred.
        SessionManager.setCountDownNeeded(false);
        needCountDown = false;
        if (upcomingTrips.size() == 0)
            return;
        // One dialog is reused, and show is skipped while it is on screen so a second sync does
        // not stack another.
        if (countDownDialog == null) {
            countDownDialog = new CountDownDialog();
        }
        if (!countDownDialog.isShowing()) {
            countDownDialog.show(getChildFragmentManager(), "");
        }
    }

    /**
     * The reload button forces a sync; onStart calls the overload with false.
     */
    public void startSyncing() {
        startSyncing(true);
    }

    public void startSyncing(boolean forceSync) {
        // The manager may still be null if this runs before onCreate has fetched it.
        if(syncManager == null) syncManager = baseActivity.getSyncManager();
        syncManager.setSyncListener(this);
        syncManager.syncAllTrips(true, true, forceSync);
    }

    /**
     * click event listener
     */
    @Override
    public void onClick(View view) {
        if(view == reload) {
            startSyncing();
        }
    }

    /**
     * called when a notification is added.
     */
    @Override
    public void notificationAdded() {
        // Posted to the UI thread because it updates the toolbar's notification count.
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                baseActivity.setNotificationCount();
            }
        });
    }

    /**
     * called when sync is completed.
     */
    @Override
    public void syncCompleted() {
        // After a full sync every notification is marked read, and syncCompleted lets the
        // countdown run once the reload finishes.
        DBWrapper.markAllNotificationsRead();
        needSync = false;
        syncCompleted = true;
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setData(true);
            }
        });
    }

    /**
     * Rebuilds the visible list on the main thread, as the adapter reads it there, then updates
     * the views. When syncingTripId is null, the whole list is replaced from the selected tab's
     * source list. Otherwise only the row whose id matches is swapped in place. If no row matches,
     * the list is left as it was. Switching tabs rebuilds the whole list.
     */
    @Override
    public void onSelection(final boolean tagSelection) {
        if (tagSelection != this.tagSelection) syncingTripId = null;
        this.tagSelection = tagSelection;
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@NonNull CompletableEmitter emitter) throws Exception {
                // Math.random()*10 lies in [0, 10), so ceil gives 1 to 10 (0 only for an exact
                // zero), then mod picks an index; with four messages, 0.73 gives 7.3, then 8, then
                // index 0; the array must not be empty.
                int randNumber = (int) Math.ceil(Math.random() * 10) % StringConstants.EMPTY_MESSAGES.length;
                emptyMessage = StringConstants.EMPTY_MESSAGES[randNumber];
                if(HomeFragment.this.tagSelection){
                    if(syncingTripId == null) {
                        trips.clear();
                        trips.addAll(upcomingTrips);
                        tripIndex = NO_TRIP_INDEX;
                        syncingTripId = null;
                    }else {
                        // The index is found in the visible list and then read from the source
                        // list, so the swap relies on both lists holding the trip at the same
                        // position.
                        tripIndex = getTripIndex();
                        if(tripIndex != NO_TRIP_INDEX) {
                            trips.remove(tripIndex);
                            trips.add(tripIndex, upcomingTrips.get(tripIndex));
                        }
                    }
                }else {
                    if(syncingTripId == null) {
                        trips.clear();
                        trips.addAll(pastTrips);
                        tripIndex = NO_TRIP_INDEX;
                        syncingTripId = null;
                    }else {
                        tripIndex = getTripIndex();
                        if(tripIndex != NO_TRIP_INDEX) {
                            trips.remove(tripIndex);
                            trips.add(tripIndex, pastTrips.get(tripIndex));
                        }
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // NO_TRIP_INDEX here means a full rebuild, or a single-trip lookup that
                        // found no row.
                        if(tripIndex == NO_TRIP_INDEX) {
                            if (trips.isEmpty()) {
                                // Before the first load completes, an empty list hides both the
                                // recycler and the placeholder.
                                emptyPlaceHolder.setVisibility(isDataFetched ? View.VISIBLE : View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                if (HomeFragment.this.tagSelection) {
                                    emptyPlaceHolder.updatePlaceHolder(R.drawable.empty_upcoming_trips,
                                            "No Upcoming Trips Planned Yet", emptyMessage);
                                } else {
                                    emptyPlaceHolder.updatePlaceHolder(R.drawable.empty_upcoming_trips,
                                            "You currently have no past trips.", "");
                                }
                            } else {
                                emptyPlaceHolder.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                        }else {
                            // After redrawing the one row, both fields are reset so the next call
                            // rebuilds the whole list.
                            adapter.notifyItemChanged(tripIndex);
                            tripIndex = NO_TRIP_INDEX;
                            syncingTripId = null;
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }
                });
    }

    /**
     * Returns the first row whose id matches syncingTripId ignoring case; a null syncingTripId
     * matches nothing, giving NO_TRIP_INDEX.
     */
    private int getTripIndex() {
        for(int index = 0; index < trips.size(); index++) {
            if(trips.get(index).getTripId().equalsIgnoreCase(syncingTripId)){
                return index;
            }
        }
        return NO_TRIP_INDEX;
    }

    @Override
    public void onTripAction(final Trip trip, Action action) {
        switch (action) {
            case SELECT:
                // Recorded before navigating so onBottomItemClick hands this trip's id to the tab
                // fragment.
                tripId = trip.getTripId();
                if(trip.isSynced()) {
                    baseActivity.selectFirstBottomTab();
                }else {
                    if(syncManager == null) syncManager = baseActivity.getSyncManager();
                    syncManager.setSyncListener(this);
                    // On success the first tab opens on the UI thread; on failure a toast is shown
                    // and the screen does not change.
                    syncManager.syncSingleTrip(trip.getTripId(), "0", true, new SyncManager.InternalSyncListener() {
                        @Override
                        public void onSynced() {
                            baseActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    baseActivity.selectFirstBottomTab();
                                }
                            });
                        }

                        @Override
                        public void onError(Exception exception) {
                            ToastHelper.showError(baseActivity, R.string.something_is_not_working);
                        }
                    });
                }
                break;
            case SYNC:
                // These two fields make updateDataList open the first tab and onSelection swap
                // only this trip's row.
                isSingleTripSync = true;
                syncingTripId = trip.getTripId();
                tripId = trip.getTripId();
                if(syncManager == null) syncManager = baseActivity.getSyncManager();
                syncManager.setSyncListener(this);
                syncManager.syncSingleTrip(trip.getTripId(), true);
                break;
            case SHARE:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                String shareText = "I am going to the trip " + trip.getTripName() + " on " + trip.getFormattedTripDate();
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setType("text/plain");
                baseActivity.startActivity(Intent.createChooser(intent, baseActivity.getResources()
                        .getString(R.string.send_to)));
                break;
        }
    }

    @Override
    public void onBottomItemClick(BottomMenuItem item) {
        // Items with no fragment do nothing.
        if(item.getFragment() == null) {
            return;
        }
        // From the home screen the selected trip's id goes into the tab fragment's arguments;
        // inside a trip (an archived one too) the id of the trip on show.
        Bundle bundle = new Bundle();
        bundle.putString("tripid", isResumed() ? tripId : baseActivity.getTripId());
        item.getFragment().setArguments(bundle);
        baseActivity.replaceFragment(item.getFragment());
    }

    /**
     * Redraws only while the fragment has a view, since onSelection writes to the recycler and the
     * placeholder.
     */
    @Override
    public void onTripImageDownloadComplete() {
        // The stored pictures show once the list is drawn again.
        if (getView() != null) {
            onSelection(tagSelection);
        }
    }
}
