/*
 * Lists archived trips from the local database and lets the user open, re-sync or share each one.
 * updateDataList reads past trips off the main thread into pastTrips, then onSelection copies them
 * into trips, the list the TripAdapter shows, and switches between that list and an empty
 * placeholder. A full archive sync starts on creation when nothing is listed yet. When a sync
 * completes, the list is reloaded and, if the session asks for it, the countdown dialog is shown.
 * onStart re-registers this fragment as the sync and image listener and rebuilds the list each
 * time the fragment is started.
 */
package au.com.pelnovan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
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

public class ArchivedFragment extends BaseFragment
        implements TripOptionListener,
        BottomMenuItemClickListener, SyncNotificationListener, SyncListener, SelectionListener, TripImageDownloadListener {

    /**
     * Sentinel for tripIndex meaning no single row is waiting for a refresh, so onSelection
     * rebuilds the whole list.
     */
    public static final int NO_TRIP_INDEX = -1;
    private TripAdapter adapter;
    /**
     * Trips loaded from the database by updateDataList; the field is replaced on each load and
     * only reaches the screen through trips.
     */
    private ArrayList<Trip> pastTrips = new ArrayList<Trip>();
    private HomeActivity baseActivity;
    /**
     * Copied from the session in onCreate and onStart; showCountdown clears it so one request
     * shows the dialog once.
     */
    boolean needCountDown = false;
    private View view;
    private EmptyPlaceHolder emptyPlaceHolder;
    private RecyclerView recyclerView;
    private ThemedSelectableTag themedSelectableTag;
    /**
     * Set after the first database load; until then an empty list hides the placeholder instead of
     * showing the no-trips message.
     */
    private boolean isDataFetched = false;
    private CountDownDialog countDownDialog;

    /**
     * The same list object handed to TripAdapter, so it is changed in place and the adapter
     * notified, never reassigned.
     */
    private ArrayList<Trip> trips = new ArrayList<Trip>();
    private ArrayList<BottomMenuItem> bottomMenuItems = new ArrayList<BottomMenuItem>();
    private SyncManager syncManager;
    /**
     * Id of the trip last selected; gotoNextPage and onBottomItemClick pass it on under "tripid",
     * and it stays null until a trip is selected.
     */
    private String tripId;
    private int tripIndex = NO_TRIP_INDEX;
    /**
     * When non-null, onSelection refreshes only the row whose id matches, ignoring case, instead
     * of rebuilding the list.
     */
    private String syncingTripId = null;
    /**
     * Set by syncCompleted; the countdown waits for a finished sync, not just the first cached
     * load.
     */
    private boolean syncCompleted = false;
    /**
     * Guards updates from the async database load, which can finish before onViewCreated has
     * looked up the views.
     */
    private boolean isViewInitiated = false;
    private String emptyMessage;

    public ArchivedFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is taken to be a HomeActivity; the cast fails for any other activity.
        baseActivity = (HomeActivity) getActivity();
        if (syncManager == null) {
            syncManager = new SyncManager(baseActivity);
        }
        needCountDown = SessionManager.isCountDownNeeded();
        updateDataList();
        // The load started above is asynchronous and fills pastTrips, not trips, which only
        // onSelection fills, so on a fresh instance trips is still empty here and a full archive
        // sync is requested; its syncCompleted callback reloads the list.
        if (trips.isEmpty()) {
            syncManager.syncAllArchiveTrips(true, ArchivedFragment.this::syncCompleted);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.archived_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }


    private void initViews() {
        recyclerView = view.findViewById(R.id.trip_recycler);
        emptyPlaceHolder = view.findViewById(R.id.empty_placeholder);
        themedSelectableTag = view.findViewById(R.id.selectable_tag);
        themedSelectableTag.setOptions("Archived", "");
        recyclerView.setLayoutManager(new LinearLayoutManager(baseActivity));
        // The adapter shares the trips list and reports row actions back through onTripAction.
        adapter = new TripAdapter(baseActivity, trips, ArchivedFragment.this);
        // Tablets get a four-column grid, phones a single column; this replaces the manager set
        // above.
        if (baseActivity.isTablet()) {
            recyclerView.setLayoutManager(new GridLayoutManager(baseActivity, 4));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(baseActivity));
        }
        recyclerView.setAdapter(adapter);
        // From here on a finished database load may update the views directly.
        isViewInitiated = true;
    }


    private void updateToolbar() {
        baseActivity.prepareLightThemeToolbar();
        baseActivity.changeNotificationVisibility(true);
        baseActivity.setToolbarHomeVisibility(false);
        baseActivity.showToolbarLogo();
        baseActivity.setNavigationIcon(R.drawable.ic_icon_menubar);
        baseActivity.setNavigationClickListener(baseActivity.defaultNavigationClickListener);
        baseActivity.setMenuClickListener(baseActivity.menuOnClickListener);
        baseActivity.lockDrawer(false);
        baseActivity.changeMenuIconVisibility(false);
    }

    @Override
    public void notificationAdded() {
        // The badge is a view, so its update is posted to the UI thread whichever thread reports
        // the notification.
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                baseActivity.setNotificationCount();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        baseActivity.isDocumentFirstTime = true;
        updateToolbar();
        baseActivity.setBottomPanelVisibility(false);
        baseActivity.setInsideTrip(true);
        baseActivity.updateSideMenu();
        needCountDown = SessionManager.isCountDownNeeded();
        SessionManager.setSyncNeeded(false);
        // Clearing any pending single-row refresh makes the onSelection call below rebuild the
        // whole list from pastTrips.
        tripIndex = NO_TRIP_INDEX;
        syncingTripId = null;
        themedSelectableTag.setSelection(true);
        onSelection(true);
        // Registered on every start so sync and image callbacks reach this fragment again when it
        // comes back to the foreground.
        syncManager.setSyncListener(this);
        syncManager.setTripImageDownloadListener(this);
    }


    @Override
    public void onTripAction(Trip trip, Action action) {
        // SELECT opens the trip's documents, syncing the trip first when it is not yet synced;
        // SYNC re-syncs an archived trip in place; SHARE sends a plain-text message through the
        // system chooser.
        switch (action) {
            case SELECT:
                tripId = trip.getTripId();
                if (trip.isSynced()) {
                    gotoNextPage();
                } else {
                    // The manager made in onCreate is used when present; the activity's manager is
                    // the fallback.
                    if (syncManager == null) {
                        syncManager = baseActivity.getSyncManager();
                    }
                    syncManager.setSyncListener(this);
                    syncManager.syncSingleTrip(trip.getTripId(),
                            "1", true, new
                                    SyncManager.InternalSyncListener() {
                                        @Override
                                        public void onSynced() {
                                            // Navigation is a fragment transaction, so it is moved
                                            // onto the UI thread in case the sync reports from a
                                            // background thread.
                                            baseActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    gotoNextPage();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            // On failure the user stays on this list and only sees
                                            // an error toast.
                                            ToastHelper.showError(baseActivity, R.string.something_is_not_working);
                                        }
                                    });
                }
                break;

            case SYNC:
                if (syncManager == null) {
                    syncManager = baseActivity.getSyncManager();
                }
                syncManager.setSyncListener(this);
                // No callback is passed here; completion comes through the SyncListener methods of
                // this fragment, registered just above.
                syncManager.syncArchivedSingleTrip(trip.getTripId(), "1", true);
                break;
            case SHARE:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "I am going to the trip " + trip.getTripName() +
                        " on " + trip.getFormattedTripDate());
                sendIntent.setType("text/plain");
                baseActivity.startActivity(Intent.createChooser(sendIntent, baseActivity.getResources().getString(R.string.send_to)));
                break;
        }
    }

    /**
     * true reloads from the database, which ends in onSelection; false rebuilds the shown list
     * from the pastTrips already loaded.
     */
    private void setData(boolean updateList) {
        if (updateList) {
            updateDataList();
        } else {
            themedSelectableTag.setSelection(true);
            onSelection(true);
        }
    }

    @Override
    public void onTripImageDownloadComplete(){

    }

    /**
     * Runs when a sync ends: marks every stored notification read, records that a sync finished so
     * the countdown may appear, then reloads the list on the UI thread.
     */
    @Override
    public void syncCompleted() {
        DBWrapper.markAllNotificationsRead();
        syncCompleted = true;
        baseActivity.runOnUiThread(() -> {
            setData(true);
        });
    }


    /**
     * Reads last year's trips on the IO scheduler and continues on the main thread, where the list
     * is rebuilt if the views exist and the countdown is shown if due.
     */
    private void updateDataList() {
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                pastTrips = DBWrapper.getLastYearTrips();
                isDataFetched = true;
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                        // Before onViewCreated the views are null; onStart's own onSelection call
                        // shows the data once they exist.
                        if (isViewInitiated) {
                            onSelection(true);
                        }

                        // needCountDown alone is not enough, because the first load after creation
                        // runs before the sync, so the dialog also waits for syncCompleted.
                        if (needCountDown && syncCompleted) {
                            showCountdown();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Admin client logins never see the countdown and leave the session flag set; otherwise the
     * flag is cleared first so the request is used up, the dialog is reused, and it is not shown a
     * second time while already showing.
     */
    private void showCountdown() {

        if (baseActivity.isAdminClientLogin) {
            return;
        }

        SessionManager.setCountDownNeeded(false);
        needCountDown = false;
        if (countDownDialog == null) {
            countDownDialog = new CountDownDialog();
        }
        if (!countDownDialog.isShowing()) {
            countDownDialog.show(getChildFragmentManager(), "");
        }
    }

    /**
     * Linear search for the row whose id matches syncingTripId, ignoring case; returns
     * NO_TRIP_INDEX when no row matches.
     */
    private int getTripIndex() {
        for (int i = 0; i < trips.size(); i++) {
            if (trips.get(i).getTripId().equalsIgnoreCase(syncingTripId)) {
                return i;
            }
        }
        return NO_TRIP_INDEX;
    }

    /**
     * Items without a fragment do nothing; the others receive the last selected tripId under
     * "tripid" and replace this screen.
     */
    @Override
    public void onBottomItemClick(BottomMenuItem bottomMenuItem) {
        if (bottomMenuItem.getFragment() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("tripid", tripId);
        bottomMenuItem.getFragment().setArguments(bundle);
        baseActivity.replaceFragment(bottomMenuItem.getFragment());
    }

    @Override
    public void onSelection(boolean selected) {
        // Picks the empty message and rebuilds trips on the main thread, where the adapter reads
        // them, then updates views.
        Completable.create(emitter -> {

            // A draw of 0.37 gives ceil(3.7) = 4, so the index is 4 modulo the number of messages;
            // a draw of exactly 0 gives index 0.
            int index = (int) Math.ceil(Math.random() * 10) % StringConstants.EMPTY_MESSAGES.length;
            emptyMessage = StringConstants.EMPTY_MESSAGES[index];
            // No pending row: the whole list is replaced by the contents of pastTrips and the
            // index is reset.
            if (syncingTripId == null) {
                trips.clear();
                trips.addAll(pastTrips);
                tripIndex = NO_TRIP_INDEX;
                syncingTripId = null;
            } else {
                tripIndex = getTripIndex();

                // Swaps in only the entry at the same position in pastTrips, so both lists must be
                // in the same order; tripIndex stays set so onComplete redraws just that row.
                if (tripIndex != NO_TRIP_INDEX) {
                    trips.remove(tripIndex);
                    trips.add(tripIndex, pastTrips.get(tripIndex));
                }
            }
            emitter.onComplete();
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                        // NO_TRIP_INDEX means a full rebuild: the placeholder when the list is
                        // empty, otherwise the list with a full refresh.
                        if (tripIndex == NO_TRIP_INDEX) {
                            if (trips.isEmpty()) {
                                // Before the first load finishes, an empty list hides both the
                                // placeholder and the list.
                                emptyPlaceHolder.setVisibility(!isDataFetched ? View.GONE : View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                emptyPlaceHolder.updatePlaceHolder(R.drawable.empty_upcoming_trips,
                                        "No Archived Trips found",
                                        emptyMessage);

                            } else {
                                emptyPlaceHolder.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // Only the one changed row is redrawn, then the pending-refresh state
                            // is cleared for the next call.
                            adapter.notifyItemChanged(tripIndex);
                            tripIndex = NO_TRIP_INDEX;
                            syncingTripId = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

    }


    private void gotoNextPage() {
        // Opens the trip's documents, passing the id under "tripid". A Docs screen of another trip
        // still on the back stack goes first, or replaceFragment would pop back to it.
        baseActivity.getSupportFragmentManager().popBackStackImmediate(DocumentContainerFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        DocumentContainerFragment fragment = new DocumentContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tripid", tripId);
        fragment.setArguments(bundle);
        baseActivity.replaceFragment(fragment);
    }


}
