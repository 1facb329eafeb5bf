/*
 * Binds one side-menu entry: its icon, its name in black, and a powered-by label shown only for
 * the entry named exactly "Maps". The listener comes with each setData call, not at construction,
 * and clicks are ignored until one is set. onItemClick is public, so a selection can also be
 * triggered without a touch.
 */
package au.com.pelnovan.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.OnSideMenuItemSelected;
import au.com.pelnovan.listitem.SideMenuItem;
import au.com.pelnovan.ui.roboto.RobotoTextView;

public class SideMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView sideMenuIcon;
    RobotoTextView sideMenuText;
    RobotoTextView poweredByText;
    View view;
    LinearLayout side_menu_item;
    SideMenuItem item;
    OnSideMenuItemSelected listener;
    /**
     * The click listener is attached here once, and each click reads whatever item and listener
     * setData stored last.
     */
    public SideMenuViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        sideMenuIcon = view.findViewById(R.id.side_menu_icon);
        sideMenuText = view.findViewById(R.id.side_menu_text);
        poweredByText = view.findViewById(R.id.map_powered_by);
        side_menu_item = view.findViewById(R.id.side_menu_item);
        view.setOnClickListener(this);

    }

    public void setData(SideMenuItem item, OnSideMenuItemSelected listener) {
        this.item = item;
        this.listener = listener;
        sideMenuIcon.setImageResource(item.getIcon());
        sideMenuText.setText(item.getName());
        sideMenuText.setTextColor(Color.BLACK);

        // This is a case-sensitive match on the display name, so a renamed or translated entry
        // would not show the label.
        if (item.getName().equals("Maps")) {
            poweredByText.setVisibility(View.VISIBLE);
        } else {
            poweredByText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        onItemClick();
    }

    /**
     * When setData has not run yet the listener is null, and the tap is dropped.
     */
    public void onItemClick() {
        if (listener != null) {
            listener.onSideMenuItemSelected(item);
        }
    }
}
