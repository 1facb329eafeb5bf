/*
 * Shows a searchable list of currency items loaded from the database, lets the user toggle each
 * item's selection, and writes every selection back when the save button is tapped. The list lives
 * in one shared items field that the adapter renders directly, so each reload clears and refills
 * it in place. Views are wired in onViewCreated, onStart reconfigures the host activity's toolbar,
 * bottom panel and drawer, and onStop restores the activity's default state. Each edit of the
 * search text reloads the list.
 */
package au.com.pelnovan.fragments;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.adapter.AddCurrencyAdapter;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.CurrencySelectionStatusChangeListener;
import au.com.pelnovan.listitem.CurrencyItem;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.roboto.RobotoEditText;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.CommonHelper;

import java.util.ArrayList;

public class AddCurrencyFragment extends Fragment implements CurrencySelectionStatusChangeListener, View.OnClickListener {

    /**
     * The adapter holds this same list instance, so it must only be mutated in place; reassigning
     * the field would leave the adapter showing an old list.
     */
    ArrayList<CurrencyItem> items=new ArrayList<>();
    HomeActivity baseActivity;
    AddCurrencyAdapter adapter;
    RecyclerView recyclerView;
    View view;
    ImageView searchIcon;
    private RobotoTextView saveButton;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is a HomeActivity; any other host makes this cast throw.
        baseActivity=(HomeActivity)getActivity();
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_add_currency,container,false);
        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        recyclerView=view.findViewById(R.id.recycler_view);
        RobotoEditText etCheckInOutSearch = view.findViewById(R.id.checkin_search);
        saveButton=view.findViewById(R.id.save_selection);
        searchIcon=view.findViewById(R.id.search_icon);
        // The icon's current background must be a GradientDrawable for this cast; its fill is then
        // tinted with the theme's primary color.
        GradientDrawable gradientDrawable= (GradientDrawable) searchIcon.getBackground().getCurrent();
        gradientDrawable.setColor(ThemeSettings.getColorPrimary(baseActivity));
        etCheckInOutSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed so surrounding spaces do not change the query; clearing the box passes
                // the same empty string as the initial load.
                String s=editable.toString().trim();
                setData(s);
            }
        });
        // Must run before setData, which calls notifyDataSetChanged on the adapter; in the reverse
        // order that call would fail and the catch would only print it.
        setAdapter();
        setData();
        saveButton.setOnClickListener(this);
    }

    private void setData() {
        setData("");
    }

    /**
     * Clears and refills the shared list with the database results, then redraws. If the query
     * throws, the list may stay cleared and the failure is only printed.
     */
    private void setData(String searchStr) {
        try {
            items.clear();
            items.addAll(DBWrapper.getAllCurrencyItems(searchStr));
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setAdapter() {
        adapter=new AddCurrencyAdapter(baseActivity,items,this);
        recyclerView.setLayoutManager(new LinearLayoutManager(baseActivity));
        recyclerView.setAdapter(adapter);
    }
    private void updateToolbar(){
        baseActivity.preparePrimaryThemeToolbar();
        baseActivity.setHeaderText("SELECT CURRENCY");
        baseActivity.setNavigationVisibility(true);
        baseActivity.setNavigationIcon(R.drawable.back_icon_02);
        baseActivity.setNavigationClickListener(view1 -> {
            baseActivity.popFragment();
        });
        baseActivity.noMenuIcon();
        baseActivity.changeHomeIconVisibility(false);
    }
    @Override
    public void onStart() {
        super.onStart();
        updateToolbar();
        // Overrides the navigation icon that updateToolbar just set, so this icon is the one
        // shown.
        baseActivity.setNavigationIcon(R.drawable.back);
        baseActivity.setBottomPanelVisibility(false);
        baseActivity.lockDrawer(true);

    }

    /**
     * Undoes onStart: restores the menu icon, default navigation and menu listeners, and bottom
     * panel, unlocks the drawer and hides the keyboard.
     */
    @Override
    public void onStop() {
        super.onStop();
        baseActivity.changeNotificationVisibility(true);
        baseActivity.changeMenuIcon(R.drawable.reload_icon_03);
        baseActivity.setNavigationClickListener(baseActivity.defaultNavigationClickListener);
        CommonHelper.hideSoftKeyboard(baseActivity);
        baseActivity.setNavigationIcon(R.drawable.menu_icon_01);
        baseActivity.setBottomPanelVisibility(true);
        baseActivity.setMenuClickListener(baseActivity.menuOnClickListener);
        baseActivity.lockDrawer(false);
        baseActivity.showMenuIcon();
        baseActivity.changeHomeIconVisibility(true);
    }

    @Override
    public void onSelectionChange(int position, boolean newStatus) {
        try {
            // Selection is stored as the string "1" or "0"; a bad position throws, and the catch
            // only prints it.
            items.get(position).setSelected(newStatus ? "1" : "0");
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The fragment is popped only after the database update returns, so a failed save leaves
        // the screen open with the user's choices intact.
        if(view==saveButton){
            try {
                DBWrapper.updateCurrencySelection(items);
                baseActivity.popFragment();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
