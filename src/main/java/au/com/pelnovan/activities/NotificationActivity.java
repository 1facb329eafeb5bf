/*
 * Shows the user's notifications from the local database in a swipeable list, and opens the linked
 * document, voucher or guide in a viewer fragment over that list. onCreate fills the list from
 * DBWrapper and asks SyncManager to sync only when the list is empty. SyncManager's syncCompleted
 * and the adapter's notificationChanged both end in setNotifications, which reloads the list and
 * redraws it. Pull-to-refresh fetches further server pages, gated by isRefreshingExicutesData and
 * pageNo. Selecting a row fills fragmentArgument, downloads the file if it is not yet on disk,
 * then showDocument opens the viewer; isFragmentLoaded tells Back whether to close the viewer or
 * finish.
 */
package au.com.pelnovan.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.pelnovan.R;
import au.com.pelnovan.adapter.NotificationAdapter;
import au.com.pelnovan.async.DocumentDownloadTask;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.fragments.NotificationDocumentViewFragment;
import au.com.pelnovan.interfaces.ApiResponseListener;
import au.com.pelnovan.interfaces.DocumentDownloadListener;
import au.com.pelnovan.interfaces.FragmentCloseListener;
import au.com.pelnovan.interfaces.NotificationListener;
import au.com.pelnovan.interfaces.SyncListener;
import au.com.pelnovan.listitem.Document;
import au.com.pelnovan.listitem.Guide;
import au.com.pelnovan.listitem.NewFileDownloadUpdate;
import au.com.pelnovan.listitem.Notification;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.sync.SyncManager;
import au.com.pelnovan.ui.EmptyPlaceHolder;
import au.com.pelnovan.ui.progresshud.GenericProgressHud;
import au.com.pelnovan.ui.swipemenulistview.SwipeMenu;
import au.com.pelnovan.ui.swipemenulistview.SwipeMenuCreator;
import au.com.pelnovan.ui.swipemenulistview.SwipeMenuItem;
import au.com.pelnovan.ui.swipemenulistview.SwipeMenuListView;
import au.com.pelnovan.ui.toast.ToastHelper;
import au.com.pelnovan.utils.ImageUtils;
import au.com.pelnovan.webservice.MyAsyncHttpClient;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This page will be used to show all user specific notifications.
 */
public class NotificationActivity extends ActivityBase implements View.OnClickListener,
        NotificationListener, FragmentCloseListener, SyncListener,
        SwipeMenuListView.OnMenuItemClickListener {

    /**
     * Inflated notification_base layout; initView finds every child view in it, so it must be set
     * before initView runs.
     */
    private View view;

    /**
     * addFragment and removeFragment switch these two between VISIBLE and GONE, so only one shows
     * at a time.
     */
    private FrameLayout listContainer, fragmentContainer;
    private EmptyPlaceHolder emptyPlaceHolder;
    private SwipeMenuListView listView;
    

    /**
     * Built in initView over the notifications list; every reload or removal below is followed by
     * notifyDataSetChanged on it.
     */
    private NotificationAdapter notificationAdapter;
    private NotificationDocumentViewFragment fragment;
    private SyncManager syncManager;

    /**
     * Set by addFragment and cleared by removeFragment; onBackPressed reads it to choose between
     * closing the viewer and finishing.
     */
    boolean isFragmentLoaded = false;

    /**
     * Type strings are compared case-insensitively with Notification.getType in
     * notificationItemSelected, which matches only IMPORTANT, ITINERARY and GUIDES; ReplyActivity
     * passes MESSAGE as a destination extra.
     */
    public static final String GUIDE = "guide";
    public static final String GUIDES = "guides";
    public static final String MESSAGE = "message";
    public static final String ITINERARY = "itinerary";
    public static final String IMPORTANT = "important";
    public static final String DOCUMENT = "document";
    public static final String VOUCHER = "voucher";
    public static final String DEFAULT = "default";

    private ArrayList<Notification> notifications = new ArrayList<>();
    /**
     * Carries the viewer arguments from notificationItemSelected to showDocument, across the
     * asynchronous download; showDocument sets it back to null.
     */
    private Bundle fragmentArgument = null;

    GenericProgressHud genericProgressHud;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Page size, sent as limit with every fetchnotification request.
     */
    private int contentLimit = 10;

    /**
     * Pull-to-refresh gate: false while a page request is in flight so further pulls are ignored;
     * both the success and failure callbacks set it back to true.
     */
    private boolean isRefreshingExicutesData = true;
    /**
     * Last page requested. onRefresh increments it before the request and onApiFail decrements it,
     * so a failed page is asked for again: from 1, a failed pull requests page 2 and drops back to
     * 1, and the next pull requests page 2 again.
     */
    private int pageNo = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = getLayoutInflater().inflate(R.layout.notification_base, null, false);
        inflateContainer(view);
        initView();
        if (syncManager == null)
            syncManager = getSyncManager();
        // Registering here makes SyncManager call syncCompleted, which reloads the list from the
        // database.
        syncManager.setSyncListener(this);
        // initView has already loaded the stored rows, so a server sync runs only when the
        // database gives no notifications.
        if (notifications.size() == 0)
            syncManager.syncNotification();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The toolbar is set up again on every start; onStop undoes the drawer lock and the
        // home-button hiding applied here.
        updateToolbar();
        // Opening this screen resets the stored unread notification count.
        SessionManager.resetNotificationCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        lockDrawer(false);
        setToolbarHomeVisibility(true);
    }

    private void updateToolbar() {
        preparePrimaryThemeToolbar();
        toolbar.setNavigationBack();
        setNavigationIcon(R.drawable.back);
        setNavigationVisibility(true);
        setToolbarHomeVisibility(false);
        setHeaderText(R.string.notifications);
        changeNotificationVisibility(false);
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Clear all: each loaded notification is flagged deleted in the database, then
        // setNotifications reloads the list and shows the empty placeholder if nothing remains.
        setMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Notification notification : notifications) {
                    DBWrapper.markNotificationDeletedLocally(notification.getNotificationId(), true);
                }
                setNotifications();
            }
        });

        lockDrawer(true);
        // The clear-all icon shows only when there is something to clear.
        changeMenuIconVisibility(!notifications.isEmpty());
    }

    private void initView() {
        listContainer = view.findViewById(R.id.list_container);
        fragmentContainer = view.findViewById(R.id.fragment_container);
        emptyPlaceHolder = view.findViewById(R.id.empty_placeholder);
        listView = view.findViewById(R.id.notification_list_view);
        refreshLayout = view.findViewById(R.id.notification_swipe_refresh);
        emptyPlaceHolder = view.findViewById(R.id.empty_placeholder);


        toolbar.setNavigationClickListener(this);
        notificationAdapter = new NotificationAdapter(this, notifications);
        notificationAdapter.setListener(this);
        listView.setAdapter(notificationAdapter);

        // Each row gets a single swipe action, a Delete button, handled by onMenuItemClick.
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(NotificationActivity.this);
                item.setBackground(R.color.error_color);
                item.setWidth(getResources().getDimensionPixelSize(R.dimen.item_height));
                item.setTitle(resources.getString(R.string.delete));
                item.setTitleSize(18);
                item.setTitleColor(Color.WHITE);
                menu.addMenuItem(item);
            }
        };

        listView.setMenuCreator(menuCreator);
        listView.setOnMenuItemClickListener(this);
        // Fills the list from the database before onCreate runs; onCreate checks the result to
        // decide whether a sync is needed.
        setNotifications();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each accepted pull asks for the next page of 10. The first pull sends page 2,
                // the second sends page 3.
                if (refreshLayout.isRefreshing() && isRefreshingExicutesData) {
                    // Closing the gate before the request means a second pull during the request
                    // neither changes pageNo nor sends another request.
                    isRefreshingExicutesData = false;
                    pageNo = pageNo + 1;
                    fetchNotifications();
                }
            }
        });

    }

    /**
     * Reloads notifications from the database, redraws the adapter, and switches between the list
     * with its clear-all icon and the empty placeholder.
     */
    private void setNotifications() {

        DBWrapper.getNotificationList(this, notifications);
        notificationAdapter.notifyDataSetChanged();
        changeToolbarMenuIcon(R.drawable.ic_clear_all, notifications.size() > 0);

        if (notifications.isEmpty()) {
            changeMenuIconVisibility(false);
            emptyPlaceHolder.setVisibility(View.VISIBLE);
            emptyPlaceHolder.updatePlaceHolder(R.drawable.empty_notification, "No New Notifications", "");
        } else {
            emptyPlaceHolder.setVisibility(View.GONE);
            changeMenuIconVisibility(true);
        }
    }

    /**
     * Requests one page (limit contentLimit, page pageNo) for the session's company and user. New
     * rows go into the database, and the list is rebuilt from the database rather than from the
     * response.
     */
    private void syncNotification() {
        RequestParams params = new RequestParams();
        params.put("companyid", SessionManager.getCompanyId());
        params.put("userid", SessionManager.getUserId());
        params.put("limit", contentLimit);
        params.put("page", pageNo);
        MyAsyncHttpClient.post(this, "https://portal.example/api/index.php/apiv2/users/fetchnotification", params, new ApiResponseListener() {
            @Override
            public void onApiStart() {
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                try {
                    JSONArray array = response.getJSONArray("result");
                    int length = array.length();
                    for (int i = 0; i < length; i++) {

                        JSONObject jsonObject = array.getJSONObject(i);

                        String notificationId = jsonObject.getString("notificationid");
                        String tripID = jsonObject.getString("tripid");
                        String documentID = jsonObject.getString("documentid");
                        String type = jsonObject.getString("type");
                        String content = jsonObject.getString("content");
                        String title = jsonObject.getString("title");
                        // Only a readstatus of "1" counts as read; any other value stores the
                        // notification as unread.
                        boolean isRead = jsonObject.getString("readstatus").equalsIgnoreCase("1");
                        String createdOn = jsonObject.getString("createdon");

                        // Ids already stored are skipped, not updated, so overlapping pages add no
                        // duplicates and the server's read status never overwrites an existing
                        // row.
                        if (!DBWrapper.isNotificationExisting(notificationId)) {
                            DBWrapper.insertNewNotification(notificationId, tripID, documentID, type, title, content, isRead, createdOn);
                        }
                    }

                    // Reloading from the database shows the rows stored earlier together with
                    // those from this page.
                    notifications = DBWrapper.getNotificationList(NotificationActivity.this, notifications);
                    notificationAdapter.notifyDataSetChanged();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Reopening the gate in finally lets later pulls run even when parsing throws.
                    isRefreshingExicutesData = true;
                }
            }

            @Override
            public void onApiFail(String error) {
                isRefreshingExicutesData = true;
                // Undoes the increment made in onRefresh so the same page is requested next time.
                pageNo = pageNo - 1;
                refreshLayout.setRefreshing(false);
                ToastHelper.showError(NotificationActivity.this, error);
            }
        });
    }

    private void fetchNotifications() {
        syncNotification();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void onBackPressed() {
        // While the viewer is shown, Back only closes it and returns to the list.
        if (isFragmentLoaded) {
            removeFragment();
        } else {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.slide_right_out);
        }
    }

    @Override
    public void notificationItemSelected(Notification notification) {
        try {
            String id = notification.getDocumentId();
            String type = notification.getType();
            Bundle bundle = new Bundle();
            boolean isDownloaded = true;
            // Each supported type reads its record from its own table and stores tableName and
            // tablePrimaryKey for DocumentDownloadTask. For any other type the bundle stays empty
            // and isDownloaded stays true, so the viewer opens with no arguments.
            if (type.equalsIgnoreCase(IMPORTANT)) {
                Document document = DBWrapper.getDocumentById(id);
                isDownloaded = document.isDownloaded();
                bundle.putString("documentLocalPath", document.getDocumentPath());
                bundle.putString("documentName", document.getDocumentName());
                bundle.putString("tableName", "documents");
                bundle.putString("tablePrimaryKey", id);
                bundle.putString("documentServerPath", document.getDocumentServerPath());
                bundle.putString("fileName", document.getFileName());
            } else if (type.equalsIgnoreCase(ITINERARY)) {
                // Itinerary notifications resolve through the vouchers table.
                Document document = DBWrapper.getVoucherById(id);
                isDownloaded = document.isDownloaded();
                bundle.putString("documentLocalPath", document.getDocumentPath());
                bundle.putString("documentName", document.getDocumentName());
                bundle.putString("tableName", "vouchers");
                bundle.putString("tablePrimaryKey", id);
                bundle.putString("documentServerPath", document.getDocumentServerPath());
                bundle.putString("fileName", document.getFileName());
            } else if (type.equalsIgnoreCase(GUIDES)) {
                Guide guide = DBWrapper.getGuideById(id);
                isDownloaded = guide.isDownloaded();
                bundle.putString("documentLocalPath", guide.getDocumentPath());
                bundle.putString("documentName", guide.getGuideName());
                bundle.putString("tableName", "guides");
                // Guides are keyed by the id read back from the guide record, not by the
                // notification's document id.
                bundle.putString("tablePrimaryKey", guide.getGuideId());
                bundle.putString("documentServerPath", guide.getServerDocumentPath());
                bundle.putString("fileName", guide.getFileName());
            }
            fragmentArgument = bundle;
            if (isDownloaded) {
                showDocument();
            } else {
                downloadDocumentAndShow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress HUD and downloads the file for the row named in fragmentArgument. On
     * completion it opens the viewer; on error it only dismisses the HUD.
     */
    private void downloadDocumentAndShow() {
        if (genericProgressHud == null)
            genericProgressHud = new GenericProgressHud(this);
        genericProgressHud.showProgress();

        String tableName = fragmentArgument.getString("tableName");
        String tablePrimaryKey = fragmentArgument.getString("tablePrimaryKey");
        // On completion this path, ImageUtils.BASE_PATH followed by fileName, replaces
        // documentLocalPath in the bundle.
        String localPath = ImageUtils.BASE_PATH + fragmentArgument.getString("fileName");

        DocumentDownloadTask downloadTask = new DocumentDownloadTask(this, tablePrimaryKey, tableName, new DocumentDownloadListener() {
            @Override
            public void onUpdate(NewFileDownloadUpdate update) {
            }

            @Override
            public void onComplete() {
                fragmentArgument.putString("documentLocalPath", localPath);
                // Posting with runOnUiThread keeps the HUD and the fragment transaction on the
                // main thread, whichever thread reports completion.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (genericProgressHud.isShowing())
                            genericProgressHud.dismissProgress();
                        showDocument();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    if (genericProgressHud.isShowing())
                        genericProgressHud.dismissProgress();
                });
            }
        });
        downloadTask.execute();
    }

    /**
     * Needs fragmentArgument to be set; it is cleared after use, so each selection must build a
     * new bundle.
     */
    private void showDocument() {
        fragment = new NotificationDocumentViewFragment();
        fragment.setArguments(fragmentArgument);
        fragment.setCloseListener(this);
        addFragment(fragment);
        fragmentArgument = null;
    }

    /**
     * Hides the list and shows the fragment container before committing; removeFragment later pops
     * the back-stack entry added here.
     */
    private void addFragment(Fragment fragment) {
        isFragmentLoaded = true;
        listContainer.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.replace(R.id.fragment_container, fragment);
        transaction.setCustomAnimations(R.anim.bottom_to_top, R.anim.fade_out, R.anim.fade_in, R.anim.top_to_bottom);
        // A download may finish while the app is in the background, after the state was saved.
        transaction.commitAllowingStateLoss();
    }

    private void removeFragment() {
        isFragmentLoaded = false;
        listContainer.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);
        // popBackStackImmediate removes the viewer synchronously, so the list is back before the
        // caller continues.
        getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Called by the viewer fragment when it closes. Besides removing it, this refreshes the base
     * class notification count and redraws the rows.
     */
    @Override
    public void fragmentClosed() {
        removeFragment();
        super.setNotificationCount();
        notificationAdapter.notifyDataSetChanged();
    }

    /**
     * Posted to the UI thread before the list is reloaded, so the view updates run on the main
     * thread.
     */
    @Override
    public void notificationChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNotifications();
            }
        });
    }

    /**
     * Swipe delete flags the row deleted in the database and removes the row at the same position
     * from the in-memory list, without reloading from the database.
     */
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        DBWrapper.markNotificationDeletedLocally(notifications.get(position).getNotificationId(), true);
        notifications.remove(position);
        notificationAdapter.notifyDataSetChanged();
        return false;
    }

    /**
     * SyncManager callback after a sync; the list is rebuilt from the database.
     */
    @Override
    public void syncCompleted() {
        setNotifications();
    }
}
