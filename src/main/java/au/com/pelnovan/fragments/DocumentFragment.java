/*
 * Lists the documents of one trip in a RecyclerView with sticky date headers, and opens the one
 * the user taps. On every start the rows are read from DBWrapper on an io thread, then copied on
 * the main thread into the same documents list and headers map that were handed to the adapter,
 * which are rebuilt in place and never reassigned. A tap opens either a WebViewFragment for the
 * city guide category or a document viewer: in the side pane on tablets, full screen on phones. A
 * sync started through the parent's syncManager reloads the list when it finishes, and adapter
 * callbacks open web check-in or a notes popup.
 */
package au.com.pelnovan.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.adapter.DocumentListAdapter;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.MyFragmentLifeCycle;
import au.com.pelnovan.interfaces.NotesClickListener;
import au.com.pelnovan.interfaces.SyncListener;
import au.com.pelnovan.interfaces.WebCheckinListener;
import au.com.pelnovan.listitem.Document;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.EmptyPlaceHolder;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.DateHelper;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class DocumentFragment extends Fragment implements MyFragmentLifeCycle, WebCheckinListener, NotesClickListener, SyncListener {

    private View view;
    private RecyclerView documentRecyclerView;
    /**
     * Cleared and refilled on each load; prepareHeaderMap also stamps a header id on each
     * non-important entry, and the adapter is built over this same list object.
     */
    public ArrayList<Document> documents = new ArrayList<>();
    /**
     * Maps header id (1, 2, 3, ... in list order) to the epoch millis of the first document that
     * carried that date.
     */
    public SparseArray<Long> headers = new SparseArray<>();
    private DocumentListAdapter documentListAdapter;
    private StickyRecyclerHeadersDecoration recyclerHeadersDecoration;
    private DocumentWebCheckinFragment documentWebCheckinFragment;
    private BlankFragment blankFragment;
    private HomeActivity baseActivity;
    private DocumentContainerFragment documentContainerFragment;
    private EmptyPlaceHolder emptyPlaceHolder;
    private String tripId;
    /**
     * Index of the highlighted row, or -1 for none; the click listener ignores a tap on this
     * index. Only makeSelectionChanges sets it, which runs on tablets alone, so on phones it stays
     * -1 and every tap opens.
     */
    private int currentSelection = -1;
    private RobotoTextView dateView;
    ArrayList<Long> times = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a HomeActivity and the parent a DocumentContainerFragment, or these
        // casts throw.
        baseActivity = (HomeActivity) getActivity();
        documentContainerFragment = (DocumentContainerFragment) getParentFragment();
        // Arguments must be set before the fragment is created, or getArguments() returns null and
        // this line throws.
        tripId = getArguments().getString("tripid");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.document_view, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On tablets the detail pane is reset to a blank prompt each time the list view is built,
        // so no stale document stays open beside it.
        if (baseActivity.isTablet())
            replaceBlankFragment();
        initView();

    }

    /**
     * The blank fragment is built once and then reused on every later call.
     */
    private void replaceBlankFragment() {
        if (blankFragment == null) {
            blankFragment = new BlankFragment();
            blankFragment.setTextToDefault("Select a Document");
        }
        baseActivity.replaceFragmentTab(blankFragment);
    }

    @Override
    public void onPauseFragment() {
    }

    @Override
    public void onResumeFragment() {
    }

    public void sync() {

        // The listener is registered before the sync starts, so syncCompleted on this fragment can
        // reload the list when it ends.
        documentContainerFragment.syncManager.setSyncListener(this);
        documentContainerFragment.syncManager.syncSingleTrip(tripId, true);

    }


    private void initView() {
        documentRecyclerView = view.findViewById(R.id.document_recycler_view);
        emptyPlaceHolder = view.findViewById(R.id.empty_placeholder);
        // The adapter and decoration are made once per fragment instance and reused when the view
        // is rebuilt, so they keep pointing at the same documents and headers objects.
        if (documentListAdapter == null) {
            documentListAdapter = new DocumentListAdapter(baseActivity, documents, headers, this, this);
            recyclerHeadersDecoration = new StickyRecyclerHeadersDecoration(documentListAdapter);
        }


        documentRecyclerView.setLayoutManager(new LinearLayoutManager(baseActivity));
        documentRecyclerView.setAdapter(documentListAdapter);
        documentRecyclerView.addItemDecoration(recyclerHeadersDecoration);


        // Position is the adapter row and indexes documents directly, so the list must not change
        // between the tap and these reads.
        documentListAdapter.setOnItemClickListener(position -> {
            if (currentSelection != position) {

                try {
                    if (documents != null)
                        System.out.println("documentLocalPath: " + documents.get(position).getDocumentPath());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (baseActivity.isTablet()) {
                    if (documents.get(position).getCategoryName().equalsIgnoreCase("SmartTrips Recommended City Guides")) {
                        // Only the tablet branches highlight the row, because on tablets the list
                        // stays on screen next to the opened document.
                        makeSelectionChanges(position);
                        WebViewFragment webViewFragment = new WebViewFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("documentname", documents.get(position).getDocumentName());
                        bundle.putString("url", "https://travel-docs.example/api/" + documents.get(position).getDocumentServerPath());
                        webViewFragment.setArguments(bundle);
                        baseActivity.replaceFragmentTab(webViewFragment);
                    } else {
                        makeSelectionChanges(position);
                        // Same seven fields as the phone branch, but shown in the side pane
                        // through replaceFragmentTab.
                        DocumentViewFragmentTab documentViewFragmentTab = new DocumentViewFragmentTab();
                        Bundle bundle = new Bundle();
                        bundle.putString("documentLocalPath", documents.get(position).getDocumentPath());
                        bundle.putString("documentName", documents.get(position).getDocumentName());
                        bundle.putString("fileName", documents.get(position).getFileName());
                        bundle.putString("tableName", documents.get(position).getTableName());
                        bundle.putString("tablePrimaryKey", documents.get(position).getDocumentId());
                        bundle.putString("documentServerPath", documents.get(position).getDocumentServerPath());
                        bundle.putString("documentS3UrlPath", documents.get(position).getS3DocumentUrl());
                        documentViewFragmentTab.setArguments(bundle);
                        baseActivity.replaceFragmentTab(documentViewFragmentTab);
                    }

                } else {
                    // On phones the chosen document replaces the list itself, with no selection
                    // highlight.
                    if (documents.get(position).getCategoryName().equalsIgnoreCase("SmartTrips Recommended City Guides")) {
                        WebViewFragment webViewFragment = new WebViewFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("documentname", documents.get(position).getDocumentName());
                        bundle.putString("url", "https://travel-docs.example/api/" + documents.get(position).getDocumentServerPath());
                        webViewFragment.setArguments(bundle);
                        baseActivity.replaceFragment(webViewFragment);
                    } else {
                        DocumentViewFragment documentViewFragment = new DocumentViewFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("documentLocalPath", documents.get(position).getDocumentPath());
                        bundle.putString("documentName", documents.get(position).getDocumentName());
                        bundle.putString("fileName", documents.get(position).getFileName());
                        bundle.putString("tableName", documents.get(position).getTableName());
                        bundle.putString("tablePrimaryKey", documents.get(position).getDocumentId());
                        bundle.putString("documentServerPath", documents.get(position).getDocumentServerPath());
                        bundle.putString("documentS3UrlPath", documents.get(position).getS3DocumentUrl());
                        documentViewFragment.setArguments(bundle);
                        baseActivity.replaceFragment(documentViewFragment, true);
                    }
                }


            }
        });

    }


    private void setDataToList() {
        // The documents are read into a local list on the io thread. The adapter's own lists are
        // replaced and the adapter notified only on the main thread.
        ArrayList<Document> fetched = new ArrayList<>();
        // The subscription is not kept, so it is not cancelled if the fragment stops; onError is
        // empty, so a failed read leaves the current rows on screen unchanged.
        Completable.create(emitter -> {
            //done in background
            fetchData(fetched);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                documents.clear();
                documents.addAll(fetched);
                // Header ids are rebuilt after the new rows are in place and before the adapter is
                // notified, so rows and headers agree when they are drawn.
                fetchHeaders();

                // With no rows the list is hidden and the placeholder is shown; the adapter is
                // still notified so it drops its old rows.
                if (documents.size() > 0) {
                    emptyPlaceHolder.setVisibility(View.GONE);
                    documentRecyclerView.setVisibility(View.VISIBLE);
                    documentListAdapter.notifyDataSetChanged();
                    recyclerHeadersDecoration.invalidateHeaders();
                } else {
                    documentRecyclerView.setVisibility(View.GONE);
                    documentListAdapter.notifyDataSetChanged();
                    emptyPlaceHolder.setVisibility(View.VISIBLE);
                    emptyPlaceHolder.updatePlaceHolder(R.drawable.empty_vouchers, "Vouchers will display here", "so you can easily view once they are available.");
                }

            }


            @Override
            public void onError(Throwable e) {
            }
        });

    }

    private void fetchHeaders() {
        prepareHeaderMap();

    }

    /**
     * Walks documents in order and, for each non-important one, gets a date string from
     * DateHelper. A date string not seen before opens a new header id and records that document's
     * millis; each non-important document takes the latest id. Dates A, A, B give ids 1, 1, 2 and
     * headers {1: first A, 2: B}, while A, B, A give 1, 2, 2. Important documents are skipped and
     * keep whatever header id they already had.
     */
    private void prepareHeaderMap() {
        headers.clear();
        times.clear();
        int i = 0;
        int count = 0;
        ArrayList<String> dates = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();

        for (Document document : documents) {
            count++;
            if (!document.isImportant()) {
                long epochTime = document.getActivityDate().getMillis();
                String d = DateHelper.getDate(document.getActivityDate());
                if (!dates.contains(d)) {
                    dates.add(d);
                    headers.put(++i, epochTime);
                    document.setHeaderId(i);

                    documents.set(count - 1, document);
                } else {
                    document.setHeaderId(i);
                    documents.set(count - 1, document);
                }
            }
        }


    }

    /**
     * Runs on the io thread from setDataToList and only appends to the list it is given, leaving
     * the shared documents list to the main thread.
     */
    protected void fetchData(ArrayList<Document> list) {
        list.addAll(DBWrapper.getDocumentList(tripId));
    }

    /**
     * Marks the row at position as selected and clears every other row, so exactly one row is
     * selected when position is in range. The flags and currentSelection are written on the io
     * thread, and the adapter is only refreshed back on the main thread.
     */
    private void makeSelectionChanges(int position) {
        Completable.create(emitter -> {
            //done in background
            currentSelection = position;
            int i = 0;
            for (int s = documents.size(); i < s; i++) {
                documents.get(i).setSelected(i == position);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                documentListAdapter.notifyDataSetChanged();
                recyclerHeadersDecoration.invalidateHeaders();
            }

            @Override
            public void onError(Throwable e) {
            }
        });

    }


    /**
     * Reloading here means the list is read again each time the fragment becomes visible, for
     * example on return from a viewer.
     */
    @Override
    public void onStart() {
        super.onStart();

        updateToolbar();
        setDataToList();
    }

    private void updateToolbar() {
    }

    @Override
    public void webCheckinClicked(String documentId, String flightCode, String url, String pnr) {

        // Posted to the UI thread because the adapter callback may arrive off it. Resetting the
        // selection lets the previously highlighted row be opened again later.
        baseActivity.runOnUiThread(() -> {
            currentSelection = -1;
            documentWebCheckinFragment = new DocumentWebCheckinFragment();
            Bundle bundle = new Bundle();
            bundle.putString("documentid", documentId);
            bundle.putString("flightname", flightCode);
            bundle.putString("PNR", pnr);
            bundle.putString("flighturl", url);
            bundle.putString("tripid", tripId);
            documentWebCheckinFragment.setArguments(bundle);
            baseActivity.replaceFragment(documentWebCheckinFragment);
        });


    }

    @Override
    public void syncCompleted() {
        // Reloads from the database so rows changed by the sync appear.
        baseActivity.runOnUiThread(() ->

        {
            setDataToList();
        });

    }

    /**
     * display notes text in popup dialog
     *
     * @param documentId
     * @param flightname
     * @param pnr
     * @param time
     * @param date       - date of flight
     * @param notes      - notes added to the document
     */
    @Override
    public void notesClicked(String documentId, String flightname, String pnr, String time, String date, String notes) {
        showPopupForNotes(documentId, flightname, pnr, time, date, notes);
    }

    /**
     * Builds a bottom-anchored, full-width notes dialog. Only flightname, date, time and notes are
     * shown.
     */
    private void showPopupForNotes(String documentId, String flightname, String pnr, String time, String date, String notes) {


        Dialog dialog = new Dialog(baseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_notes_popoup);

        RobotoTextView documentName = dialog.findViewById(R.id.document_name);
        RobotoTextView itemDate = dialog.findViewById(R.id.item_date);
        RobotoTextView itemTime = dialog.findViewById(R.id.item_time);
        RobotoTextView notesTextView = dialog.findViewById(R.id.notes);

        FrameLayout notesCircle = dialog.findViewById(R.id.notes_circle);
        notesCircle.getBackground().setColorFilter(ThemeSettings.getColorPrimary(baseActivity), PorterDuff.Mode.SRC_IN);

        itemDate.setTextColor(Color.parseColor("#6f7889"));
        itemTime.setTextColor(Color.parseColor("#6f7889"));
        notesTextView.setTextColor(Color.parseColor("#6f7889"));


        documentName.setText(flightname);


        itemDate.setText(date);
        itemTime.setText(time);
        // Notes that are null, empty or the literal text "null" are not set, so the layout's own
        // text stays.
        if (notes != null && !notes.isEmpty() && !notes.equalsIgnoreCase("null"))
            notesTextView.setText(notes);


        // Tapping the circle is the only way to close the dialog, because both back-press cancel
        // and outside-touch cancel are turned off below.
        notesCircle.setOnClickListener(view -> dialog.dismiss());

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Starts from the window's current attributes so only width, height, gravity and animation
        // change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        // Any exception from show() is printed rather than thrown, and the layout attributes are
        // still applied afterwards.
        try {
            if (!dialog.isShowing())
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lp.windowAnimations = R.style.DialogAnimationFromBottom1;
        dialog.getWindow().setAttributes(lp);

    }

}
