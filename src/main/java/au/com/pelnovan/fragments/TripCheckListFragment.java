/*
 * Shows and edits one trip's checklist. It loads the trip's items from the local database into a
 * list drawn by a RecyclerView, adds typed items, stores check toggles and lets the user email the
 * checklist. onCreate reads the trip id, initView wires the views and the adapter, and onStart
 * sets the toolbar to a back button and a share icon, then loads the items 300 ms later. Adding an
 * item writes to the database and reloads the whole list, while a check toggle redraws the row
 * first and writes in the background. onStop undoes onStart's changes to the host activity's
 * toolbar, drawer and bottom panel.
 */
package au.com.pelnovan.fragments;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.adapter.TripCheckExpandableListAdapter;
import au.com.pelnovan.adapter.TripCheckListRecyclerAdapter;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.ApiResponseListener;
import au.com.pelnovan.interfaces.EmailDialogListener;
import au.com.pelnovan.interfaces.TripCheckListener;
import au.com.pelnovan.listitem.TripCheckListItem;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.dialog.EmailPickerDialog;
import au.com.pelnovan.ui.progresshud.GenericProgressHud;
import au.com.pelnovan.ui.roboto.RobotoEditText;
import au.com.pelnovan.ui.toast.ToastHelper;
import au.com.pelnovan.utils.CommonHelper;
import au.com.pelnovan.webservice.MyAsyncHttpClient;

import com.loopj.android.http.RequestParams;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class TripCheckListFragment extends Fragment implements View.OnClickListener, TripCheckListener
{
    /**
     * The host must be a HomeActivity, because this fragment drives its toolbar, drawer and
     * panels.
     */
    private HomeActivity baseActivity;
    private View view;
    private RecyclerView tripCheckListRecycler;
    private TripCheckListRecyclerAdapter tripChecklistAdapter;
    /**
     * The recycler adapter holds this same list, so every reload clears and refills it in place
     * rather than replacing it.
     */
    private ArrayList<TripCheckListItem> checkListItems = new ArrayList<>();
    private String tripId;
    private ImageView addButton;
    private RobotoEditText itemName;
    private LinearLayout addSection;
    private GenericProgressHud hud;
    ExpandableListView expandableListView;
    TripCheckExpandableListAdapter adapter;
    private List<String> groupList;
    private HashMap<String, List<String>> childListofGroup;
    /**
     * Index of the one group opened by a tap, or -1 when none is open.
     */
    private int previousGroup = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        baseActivity = (HomeActivity) getActivity();
        hud = new GenericProgressHud(baseActivity);
        Bundle bundle = getArguments();
        // The arguments must be non-null; without a "tripId" key the id is an empty string.
        if (bundle.containsKey("tripId"))
            tripId = bundle.getString("tripId");
        else
            tripId = "";

        // Empties the list, and notifies the adapter if it already exists, so no rows from an
        // earlier load remain before setDataToList refills it.
        if (checkListItems != null)
            checkListItems.clear();
        if (tripChecklistAdapter != null)
            tripChecklistAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.trip_check_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The drawer stays locked while this screen is shown; onStop unlocks it.
        baseActivity.lockDrawer(true);
        if (!baseActivity.isTablet())
            baseActivity.setOverRideKeyboardListener(true);
        updateToolbar();
        // The load is posted to this thread's looper and runs 300 ms after onStart, once the
        // toolbar has been set.
        new Handler().postDelayed(() -> setDataToList(), 300);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        baseActivity.setToolbarHomeVisibility(true);
        baseActivity.setOverRideKeyboardListener(false);
        baseActivity.lockDrawer(false);
        baseActivity.setBottomPanelVisibility(true);
        baseActivity.setNavigationIcon(R.drawable.menu_icon_01);
        baseActivity.setNavigationClickListener(baseActivity.defaultNavigationClickListener);
        rebaseToolbar();
        CommonHelper.hideSoftKeyboard(baseActivity);
    }

    /**
     * Sets back the notification icon, the reload menu icon and the default menu listener that
     * updateToolbar replaced.
     */
    protected void rebaseToolbar()
    {
        baseActivity.setNavigationVisibility(true);
        baseActivity.changeNotificationVisibility(true);
        baseActivity.changeMenuIcon(R.drawable.reload_icon_03);
        baseActivity.setMenuClickListener(baseActivity.menuOnClickListener);
    }

    private void initView()
    {
        tripCheckListRecycler = view.findViewById(R.id.trip_check_list_recycler);
        addButton = view.findViewById(R.id.add_button);
        itemName = view.findViewById(R.id.item_name);
        addSection = view.findViewById(R.id.add_section);


        expandableListView = view.findViewById(R.id.expandable_trip_check_list);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        // 50 dp converted to pixels: at density 3 this is 150 px, so on a 1080 px wide screen the
        // group indicator sits between 930 and 1080.
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());

        // setIndicatorBoundsRelative needs API 18, so older devices use the absolute bounds
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            expandableListView.setIndicatorBounds(width - right, width);
        } else {
            expandableListView.setIndicatorBoundsRelative(width - right, width);
        }
        itemName.setHintTextColor(Color.GRAY);

        // Built once per fragment instance, so a recreated view reuses the same adapter and the
        // list behind it.
        if (tripChecklistAdapter == null)
            tripChecklistAdapter = new TripCheckListRecyclerAdapter(true, baseActivity, checkListItems, this);
        tripCheckListRecycler.setLayoutManager(new LinearLayoutManager(baseActivity));
        tripCheckListRecycler.setAdapter(tripChecklistAdapter);

        addButton.setOnClickListener(this);

        // The button background's current drawable must be a GradientDrawable, or this cast
        // throws; it is tinted with the theme's primary colour.
        GradientDrawable drawable = (GradientDrawable)addButton.getBackground().getCurrent();
        drawable.setColor(ThemeSettings.getColorPrimary(baseActivity));
    }

    /**
     * Fills groupList with three titles and childListofGroup with a five-entry list for each
     * title; the LinkedHashMap keeps insertion order, which matches the group order.
     */
    private void loadListData() {

        groupList = new ArrayList<String>();
        childListofGroup = new LinkedHashMap<String, List<String>>();

        groupList.add("Movie Names");
        groupList.add("Song Names");
        groupList.add("Book Names");

        // childListofGroup for Top Movies
        List<String> topMovieList = new ArrayList<String>();
        topMovieList.add("Avengers Infinity War");
        topMovieList.add("Deadpool 2");
        topMovieList.add("Doctor Strange");
        topMovieList.add("Fast and Furious 8");
        topMovieList.add("Ready Player One");

        // childListofGroup for Top Songs
        List<String> topSongList = new ArrayList<String>();
        topSongList.add("Nucleya");
        topSongList.add("Shape of You");
        topSongList.add("Chainsmokers");
        topSongList.add("Back To You");
        topSongList.add("Despacito");

        // childListofGroup for Top Books
        List<String> topBookList = new ArrayList<String>();
        topBookList.add("Sacred Games");
        topBookList.add("Our Mutual Friend");
        topBookList.add("Story of the Eye");
        topBookList.add("Mahabharata");
        topBookList.add("The Discovery of India\n");

        childListofGroup.put(groupList.get(0), topMovieList);
        childListofGroup.put(groupList.get(1), topSongList);
        childListofGroup.put(groupList.get(2), topBookList);
    }

    /**
     * groupList and childListofGroup must be filled before the adapter is built from them.
     */
    private void init() {
        loadListData();

        adapter = new TripCheckExpandableListAdapter(baseActivity, groupList, childListofGroup);
        expandableListView.setAdapter(adapter);
    }

    private void setListener() {

        // Handles expansion itself and returns true, which keeps at most one group open. For
        // example, tapping 0 expands it (previous becomes 0); tapping 1 expands 1 and collapses 0
        // (previous becomes 1); tapping 1 again collapses it (previous becomes -1).
        expandableListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            Toast.makeText(baseActivity, "Group Clicked " + groupList.get(groupPosition), Toast.LENGTH_SHORT).show();
            if (expandableListView.isGroupExpanded(groupPosition)) {
                expandableListView.collapseGroup(groupPosition);
                previousGroup = -1;
            } else {
                expandableListView.expandGroup(groupPosition);
                if (previousGroup != -1 ) {
                    expandableListView.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;
            }
            return true;
        });

        expandableListView.setOnGroupExpandListener(groupPosition -> {
            Toast.makeText(baseActivity, groupList.get(groupPosition) + " Expanded",
                    Toast.LENGTH_SHORT).show();
        });

        expandableListView.setOnGroupCollapseListener(groupPosition->{
            Toast.makeText(baseActivity, groupList.get(groupPosition) + " Collapsed",
                    Toast.LENGTH_SHORT).show();
        });

        // Returns false, so the list's default child handling still runs after the toast.
        expandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id)->{
            Toast.makeText(
                    baseActivity,
                    groupList.get(groupPosition)
                            + " : "
                            + childListofGroup.get(
                            groupList.get(groupPosition)).get(
                            childPosition), Toast.LENGTH_SHORT)
                    .show();
            return false;
        });
    }

    private void setDataToList()
    {
        // Completes once the list holds the rows read for tripId, or emits an error if the read or
        // the refill throws.
        Completable completable = Completable.create(emitter ->
        {
            try
            {
                // The list the adapter shows is cleared and refilled on the main thread, where the
                // adapter reads it. The adapter is notified afterwards, in onComplete.
                checkListItems.clear();
                checkListItems.addAll(DBWrapper.getTripCheckListItems(tripId));
                emitter.onComplete();
            }
            catch (Exception e)
            {
                emitter.onError(e);
            }
        });
        CompletableObserver observer = new CompletableObserver()
        {
            @Override
            public void onSubscribe(Disposable d)
            {

            }

            @Override
            public void onComplete()
            {
                updateData();
            }

            @Override
            public void onError(Throwable e)
            {
                // On error only the stack trace is printed, and the adapter is not notified.
                e.printStackTrace();
            }
        };
        completable.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Same load as setDataToList: refills checkListItems from the database and calls updateData on
     * success.
     */
    private void setDataToListForExpandable()
    {
        Completable completable = Completable.create(emitter ->
        {
            try
            {
                checkListItems.clear();
                checkListItems.addAll(DBWrapper.getTripCheckListItems(tripId));
                emitter.onComplete();
            }
            catch (Exception e)
            {
                emitter.onError(e);
            }
        });
        CompletableObserver observer = new CompletableObserver()
        {
            @Override
            public void onSubscribe(Disposable d)
            {

            }

            @Override
            public void onComplete()
            {
                updateData();
            }

            @Override
            public void onError(Throwable e)
            {
                e.printStackTrace();
            }
        };
        completable.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Turns the host toolbar into this screen's version: header text, a back icon that pops this
     * fragment, a hidden bottom panel and notification icon, and a message icon that opens the
     * share dialog.
     */
    private void updateToolbar()
    {
        baseActivity.setHeaderText("CHECKLIST");

        baseActivity.preparePrimaryThemeToolbar();
        baseActivity.setToolbarHomeVisibility(false);
        baseActivity.setNavigationIcon(R.drawable.back);
        baseActivity.setNavigationClickListener(v -> baseActivity.popFragment());
        baseActivity.setBottomPanelVisibility(false);
        baseActivity.changeNotificationVisibility(false);

        baseActivity.changeMenuIcon(R.drawable.message_icon);
        baseActivity.setMenuClickListener(v -> shareTripCheckList());
    }

    @Override
    public void onClick(View v)
    {
        // Only the add button is handled, and the whole try block is the body of this if.
        if(v == addButton)
        try
        {
            String checkListItemName = itemName.getText().toString().trim();
            // The input is trimmed first, so a name made only of spaces counts as empty and
            // nothing is saved.
            if (checkListItemName.isEmpty())
                ToastHelper.showError(baseActivity, "Please input a checklist item!");
            else
            {
                // The item is saved to the database, then the full list is reloaded from it rather
                // than appended to.
                DBWrapper.addNewCheckListItem(tripId, checkListItemName);
                itemName.getText().clear();
                CommonHelper.hideSoftKeyboard(baseActivity);
                setDataToList();
            }
        } catch (Exception e)
        {
            // A failed save is only printed; if the exception comes before the field is cleared,
            // the typed text stays in place.
            e.printStackTrace();
        }
    }

    private void shareTripCheckList()
    {
        // Asks for an address first; nothing is sent unless the user confirms.
        EmailPickerDialog pickerDialog = new EmailPickerDialog(baseActivity,
                "Please enter email address to which you want to send the checklist",
                new EmailDialogListener()
                {
                    @Override
                    public void onYesClick(String emailId)
                    {
                        // Sends the company and user ids from the session, together with the trip
                        // id and the address the user entered.
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("companyid", SessionManager.getCompanyId());
                        requestParams.put("userid", SessionManager.getUserId());
                        requestParams.put("tripid", tripId);
                        requestParams.put("emailid", emailId);
                        MyAsyncHttpClient.post(baseActivity,
                                "https://travelportal.example/api/index.php/apiv2/users/mailtripchecklist",
                                requestParams, new ApiResponseListener()
                                {
                                    @Override
                                    public void onApiStart()
                                    {
                                        // Progress shows while the request runs and is dismissed
                                        // on both success and failure.
                                        hud.showProgress();
                                    }

                                    @Override
                                    public void onApiSuccess(JSONObject response)
                                    {
                                        hud.dismissProgress();
                                        ToastHelper.showSuccess(baseActivity, "Trip check list is sent successfully");
                                    }

                                    @Override
                                    public void onApiFail(String msg)
                                    {
                                        hud.dismissProgress();
                                        ToastHelper.showError(baseActivity, msg);
                                    }
                                });
                    }

                    @Override
                    public void onNoClick()
                    {

                    }
                });
        pickerDialog.showDialog();
    }

    @Override
    public void itemChecked(boolean nowChecked, int index)
    {
        // index must be a valid position in checkListItems. The row is toggled and redrawn before
        // the write, so the change shows at once without waiting on the database.
        checkListItems.get(index).toggleCheckStatus();
        tripChecklistAdapter.notifyItemChanged(index);
        String checkItemId = checkListItems.get(index).getItemId();
        // The stored value is the inverse of nowChecked: true is saved as false, and false as
        // true.
        boolean finalCheckedStatus = !nowChecked;
        // Written on an io thread, and nothing waits on the result.
        Completable.create(emitter ->
        {
            DBWrapper.checkCheckStatus(checkItemId, finalCheckedStatus);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Called from the load observers' onComplete, on the main thread, after the list has been
     * refilled.
     */
    private void updateData()
    {
        // An empty result is notified too, so rows shown before are removed.
        tripChecklistAdapter.notifyDataSetChanged();
    }
}
