/*
 * Binds one checklist item to its row. It shows the group heading when the item asks for it,
 * strikes through and tints a checked item, and sends taps to the listener with the item's state
 * and the position given at bind time. The holder never changes the item itself; toggling and
 * rebinding are left to the listener and its adapter.
 */
package au.com.pelnovan.viewholder;

import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.TripCheckListener;
import au.com.pelnovan.listitem.TripCheckListItem;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.roboto.RobotoTextView;

/**
 * Checklist row of TripCheckListRecyclerAdapter, under its group's name when it is the group's first
 * item. A tap reports the state before the toggle.
 */
public class TripCheckListViewHolder extends RecyclerView.ViewHolder {

    private RobotoTextView groupName, itemName, save;
    private ImageView checkMark;
    private View dropShadow;
    private TripCheckListener listener;

    /**
     * The listener is fixed for the holder's life and shared by every item later bound to it.
     */
    public TripCheckListViewHolder(View itemView, TripCheckListener listener) {
        super(itemView);
        this.listener = listener;
        groupName = itemView.findViewById(R.id.group_name);
        itemName = itemView.findViewById(R.id.item_name);
        checkMark = itemView.findViewById(R.id.check_icon);
        save = itemView.findViewById(R.id.item_save);
        dropShadow = itemView.findViewById(R.id.drop_shadow);
    }

    public void setData(TripCheckListItem item, int position) {
        // The first item of each group carries the group's name above it.
        groupName.setVisibility(item.isShouldShow() ? View.VISIBLE : View.GONE);
        groupName.setText(item.getGroupName());
        // The save label is always hidden by this holder.
        save.setVisibility(View.GONE);
        // The holder gets no item count, so the drop shadow stays hidden.
        dropShadow.setVisibility(View.GONE);
        // A checked item gets a strikethrough over the whole name and the theme's primary colour;
        // an unchecked one gets plain text and the toolbar_light_txt colour.
        if (item.isCheckStatus()) {
            String itemString = item.getItemName();
            SpannableString spannableString = new SpannableString(itemString);
            // The span runs from 0 to the name's length, so it covers every character.
            spannableString.setSpan(new StrikethroughSpan(), 0, itemString.length(), 0);
            itemName.setText(spannableString);
            checkMark.setImageResource(R.drawable.ic_check_box);
            checkMark.setColorFilter(ThemeSettings.getColorPrimary(itemView.getContext()));
        } else {
            itemName.setText(item.getItemName());
            checkMark.setImageResource(R.drawable.ic_check_box_outline_blank);
            checkMark.setColorFilter(itemView.getContext().getResources().getColor(R.color.toolbar_light_txt));
        }
        // A fresh click listener on every bind captures this item and position, so a recycled row
        // reports the item it now shows. The position is the one from this bind and goes stale if
        // rows move without a rebind.
        itemView.setOnClickListener(v -> {
            try {
                // isCheckStatus() is read at tap time, before any toggle: true means the user is
                // unchecking the item.
                listener.itemChecked(item.isCheckStatus(), position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
