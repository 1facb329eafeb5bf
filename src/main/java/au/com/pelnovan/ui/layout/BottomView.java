/*
 * Renders one bottom-menu tab: it inflates item_bottom, shows the item's name and icon, and starts
 * in the unselected style. A click, or a call from the panel, goes through onItemClick, which
 * first asks the parent BottomPanelLayout to restyle all tabs and then passes this tab's menu item
 * to the listener.
 */
package au.com.pelnovan.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.BottomMenuItemClickListener;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.BottomMenuItem;

/**
 * Implementation for Item layout of Bottom menu
 */

public class BottomView extends FrameLayout implements View.OnClickListener {
    private Context context;
    private BottomMenuItem menuItem;
    BottomMenuItemClickListener listener;
    BottomPanelLayout parentLayout;

    ImageView bottomViewIcon;
    RobotoTextView bottomViewText;


    public BottomView(Context context, BottomMenuItem menuItem, BottomMenuItemClickListener bottomMenuItemClickListener, BottomPanelLayout bottomPanelLayout) {
        super(context);
        this.context = context;
        this.menuItem = menuItem;
        this.listener = bottomMenuItemClickListener;
        this.parentLayout = bottomPanelLayout;
        init();
    }

    private void init() {
        inflate(context, R.layout.item_bottom, this);
        bottomViewIcon = findViewById(R.id.bottom_view_icon);
        bottomViewText = findViewById(R.id.bottom_view_text);
        bottomViewText.setText(menuItem.getName());
        bottomViewIcon.setImageResource(menuItem.getIcon());
        // Starts unselected, which replaces the icon set just above with the same plain icon and
        // applies the text-colour tint.
        onSelectedMenu(false);
        setOnClickListener(this);
    }

    /**
     * The selected state uses the selected icon and ThemeSettings.getColor, and the unselected
     * state uses the normal icon and getTextColor; each colour is applied to both the icon tint
     * and the label.
     */
    public void onSelectedMenu(boolean selected) {
        if (selected) {
            bottomViewIcon.setImageResource(menuItem.getSelectedIcon());
            bottomViewIcon.setColorFilter(ThemeSettings.getColor(context, 0));
            bottomViewText.setTextColor(ThemeSettings.getColor(context, 0));
        } else {
            bottomViewIcon.setImageResource(menuItem.getIcon());
            bottomViewIcon.setColorFilter(ThemeSettings.getTextColor(context, 0));
            bottomViewText.setTextColor(ThemeSettings.getTextColor(context, 0));
        }
    }

    @Override
    public void onClick(View v) {
        onItemClick();
    }

    /**
     * The parent restyles first and the listener is called second, so the highlight is already in
     * place when the callback runs.
     */
    public void onItemClick() {
        parentLayout.onItemClick(this);
        listener.onBottomItemClick(menuItem);
    }
}
