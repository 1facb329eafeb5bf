/*
 * Builds a horizontal row of equally wide BottomView tabs from a list of BottomMenuItem and
 * highlights the tab most recently clicked or selected. setListener must be called before
 * setMenuItems, because each BottomView is given the listener and this panel when it is created. A
 * tap travels from BottomView.onItemClick to this panel's onItemClick, which restyles every tab,
 * and then to the listener. The views list is the shared state that the selection methods read by
 * index.
 */
package au.com.pelnovan.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.BottomMenuItemClickListener;
import au.com.pelnovan.utils.BottomMenuItem;

import java.util.ArrayList;

/**
 * Implementation for Bottom panel view holding the tab items.
 */

public class BottomPanelLayout extends LinearLayout {

    private LinearLayout mainLinearLayout;
    private Context context;
    private ArrayList<BottomMenuItem> menuItems;

    /**
     * Holds the same views as the children of mainLinearLayout, in menu order; it is cleared and
     * refilled on every setMenuItems call.
     */
    private ArrayList<BottomView> views = new ArrayList<>();
    private BottomMenuItemClickListener listener;

    public BottomPanelLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BottomPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public BottomPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void setListener(BottomMenuItemClickListener listener) {
        this.listener = listener;
    }

    private void init() {
        inflate(getContext(), R.layout.bottom_layout, this);
        mainLinearLayout = findViewById(R.id.main_linear_layout);
        mainLinearLayout.setOrientation(HORIZONTAL);
    }

    public boolean isInitiated() {
        return menuItems != null && !menuItems.isEmpty();
    }

    /**
     * Throws IllegalStateException when no listener is set, since each BottomView captures the
     * listener field at construction. Any previous tabs are replaced.
     */
    public void setMenuItems(ArrayList<BottomMenuItem> menuItems) {
        if (listener == null) {
            throw new IllegalStateException("set listener first");
        }
        this.menuItems = menuItems;
        createBottomViews();
    }

    private void createBottomViews() {
        mainLinearLayout.removeAllViews();
        views.clear();
        for (int i = 0; i < menuItems.size(); i++) {
            BottomView bottomView = new BottomView(context, menuItems.get(i), listener, this);
            // Width 0 with weight 1 splits the row evenly, so four items each get a quarter of the
            // width.
            LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            layoutParams.gravity = Gravity.CENTER;
            bottomView.setLayoutParams(layoutParams);
            mainLinearLayout.addView(bottomView);
            views.add(bottomView);
        }
    }

    /**
     * Compares by reference, so only the passed view is highlighted; a view not in the list leaves
     * every tab unhighlighted.
     */
    public void onItemClick(BottomView bottomView) {
        for (BottomView eachBottomView : views) {
            eachBottomView.onSelectedMenu(
                    eachBottomView == bottomView ? true : false
            );
        }
    }


    public void selectFirstItem() {
        if (views.isEmpty()) return;
        // Goes through BottomView.onItemClick, so the listener is notified just as for a user tap.
        views.get(0).onItemClick();
    }

    public void selectItemAtIndexPath(int index) {
        if (index < 0 || index >= views.size()) return;
        views.get(index).onItemClick();
    }

    /**
     * Only restyles the tabs and never notifies the listener; when views is non-empty, index must
     * be in 0..size-1 or get throws IndexOutOfBoundsException.
     */
    public void updateSelection(int index) {
        for (BottomView view : views) {
            view.onSelectedMenu(view == views.get(index));
        }
    }

}
