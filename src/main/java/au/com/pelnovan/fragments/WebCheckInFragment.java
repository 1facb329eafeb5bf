/*
 * Shows a list of web links, by default the airlines' check-in pages, read from the local database
 * on an io thread and filtered by the search text. The lifecycle fixes the order: onCreate keeps
 * the hosting ActivityBase, onViewCreated binds the adapter to the shared items list, and every
 * onStart sets up the toolbar and reloads. Each edit of the search field reloads the list too. A
 * tapped row opens WebViewFragment through whichever container hosts this fragment. Subclasses
 * change the source, texts and arguments through the protected hooks.
 */
package au.com.pelnovan.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import au.com.pelnovan.R;
import au.com.pelnovan.activities.ActivityBase;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.adapter.WebCheckinAdapter;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.CheckinClickListener;
import au.com.pelnovan.listitem.WebCheckinItem;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * "Online Check-in": the airlines stored by the sync, filtered by the search field. A row opens
 * the airline's check-in page in a WebViewFragment. Subclasses swap the list, header and page
 * arguments through the protected hooks.
 */
public class WebCheckInFragment extends Fragment implements CheckinClickListener, TextWatcher {

    /**
     * Cast in onCreate, so the hosting activity must extend ActivityBase; it is used from
     * onViewCreated on.
     */
    protected ActivityBase baseActivity;
    private View view;
    protected EditText searchField;
    private TextView emptyText;
    /**
     * The one list the adapter holds; loadItems changes it only on the main thread and follows
     * each change with notifyDataSetChanged.
     */
    private final ArrayList<WebCheckinItem> items = new ArrayList<>();
    private WebCheckinAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = (ActivityBase) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.web_links_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchField = view.findViewById(R.id.links_search);
        emptyText = view.findViewById(R.id.links_empty);
        ListView listView = view.findViewById(R.id.links_list);
        adapter = new WebCheckinAdapter(baseActivity, items);
        // Read once here, so a subclass's isCheckinVisible value is fixed for the adapter's life.
        adapter.isCheckinVisible(isCheckinVisible());
        adapter.setCheckinClickListener(this);
        listView.setAdapter(adapter);
        // Added last, after the adapter exists, because every text change calls loadItems, which
        // updates the adapter.
        searchField.addTextChangedListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        baseActivity.setBottomPanelVisibility(false);
        baseActivity.lockDrawer(true);
        updateToolbar();
        // Runs on every start, so coming back from a WebViewFragment reads the list again.
        loadItems();
    }

    private void updateToolbar() {
        baseActivity.setHeaderText(getHeaderText());
        baseActivity.preparePrimaryThemeToolbar();
        baseActivity.setToolbarHomeVisibility(false);
        baseActivity.setNavigationIcon(R.drawable.back);
        baseActivity.setNavigationClickListener(v -> {
            // Back pops from HomeActivity directly; in any other activity this fragment must sit
            // inside an ExtendedFragment, which does the pop.
            if (baseActivity instanceof HomeActivity) {
                ((HomeActivity) baseActivity).popFragment();
            } else {
                ((ExtendedFragment) getParentFragment()).popFragment();
            }
        });
        baseActivity.noMenuIcon();
    }

    /**
     * Reads the list on the io thread and shows it, or the empty text, on the main thread.
     */
    private void loadItems() {
        // The query is read and trimmed on the main thread before the background work starts, e.g.
        // "  abc " becomes "abc".
        String query = searchField.getText().toString().trim();
        // Filled on the io thread and read only in onComplete, after the emitter has completed, so
        // the shared items list is never touched off the main thread.
        ArrayList<WebCheckinItem> found = new ArrayList<>();
        Completable.create(emitter -> {
            found.addAll(fetchItems(query));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // Replaces the contents in place instead of assigning a new list, because the
                // adapter keeps this same list object.
                items.clear();
                items.addAll(found);
                adapter.notifyDataSetChanged();
                if (items.isEmpty()) {
                    emptyText.setText(getEmptyText());
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // When the read fails, the previous list and the empty text stay as they were.
                e.printStackTrace();
            }
        });
    }

    protected ArrayList<WebCheckinItem> fetchItems(String query) throws Exception {
        return DBWrapper.getWebCheckinItems(query);
    }

    protected String getHeaderText() {
        return "ONLINE CHECK-IN";
    }

    protected String getEmptyText() {
        return "No airlines found";
    }

    protected boolean isCheckinVisible() {
        return true;
    }

    /**
     * "name" makes WebViewFragment show the airline as its header.
     */
    protected Bundle getPageArguments(String url, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("name", name);
        return bundle;
    }

    /**
     * Builds the page from getPageArguments, so each subclass decides which keys WebViewFragment
     * receives.
     */
    @Override
    public void checkinClicked(String url, String name) {
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(getPageArguments(url, name));
        if (baseActivity instanceof HomeActivity) {
            ((HomeActivity) baseActivity).replaceFragment(webViewFragment);
        } else {
            ((ExtendedFragment) getParentFragment()).replaceFragment(webViewFragment);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        loadItems();
    }
}
