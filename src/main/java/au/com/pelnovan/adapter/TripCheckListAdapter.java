/*
 * ListView adapter for a trip check list. Each row shows an item name and a check box icon. A
 * checked item is struck through and tinted with the theme's primary color, and an unchecked one
 * is plain with a fixed tint. Rows are recycled through a ViewHolder kept in the view's tag. A tap
 * passes the item's current check state and position to the TripCheckListener, and the adapter
 * does not flip the state itself.
 */
package au.com.pelnovan.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.TripCheckListener;
import au.com.pelnovan.listitem.TripCheckListItem;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.roboto.RobotoTextView;

import java.util.ArrayList;

public class TripCheckListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<TripCheckListItem> checkListItems;
    private LayoutInflater layoutInflater;
    private Resources resources;
    private TripCheckListener listener;

    public TripCheckListAdapter(Context context, ArrayList<TripCheckListItem> checkListItems, TripCheckListener listener) {

        this.context = context;
        this.checkListItems = checkListItems;
        this.layoutInflater = LayoutInflater.from(context);
        this.resources = context.getResources();
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return checkListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return checkListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;


        // The first use of a row view inflates it and caches its children in a ViewHolder stored
        // as the tag. Recycled views reuse that tag, so findViewById runs once per view.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.check_list_item, parent, false);

            holder.itemName = convertView.findViewById(R.id.item_name);
            holder.checkMark = convertView.findViewById(R.id.check_icon);
            holder.save = convertView.findViewById(R.id.item_save);
            holder.dropShadow = convertView.findViewById(R.id.drop_shadow);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TripCheckListItem item = checkListItems.get(position);
        // The save label is hidden on every bind, because a recycled view may come from any
        // earlier row.
        holder.save.setVisibility(View.GONE);
        if (item.isCheckStatus()) {
            holder.checkMark.setImageResource(R.drawable.ic_check_box);
        } else {
            holder.checkMark.setImageResource(R.drawable.ic_check_box_outline_blank);
        }
        if (item.isCheckStatus()) {
            String itemString = item.getItemName();
            SpannableString spannableString = new SpannableString(itemString);
            // The strike spans the whole name, from index 0 to its length.
            spannableString.setSpan(new StrikethroughSpan(), 0, itemString.length(), 0);
            holder.itemName.setText(spannableString);
            holder.checkMark.setColorFilter(ThemeSettings.getColorPrimary(context));
        } else {
            holder.itemName.setText(item.getItemName());
            holder.checkMark.setColorFilter( context.getResources().getColor( R.color.toolbar_light_txt));
        }
        // Only the last row shows the drop shadow: with 5 items, position 4 shows it and positions
        // 0 to 3 hide it. Both cases are set because views are recycled.
        holder.dropShadow.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
        // The click listener is replaced on each bind, so the captured item and position match the
        // row now shown. Exceptions from the callback are printed and dropped.
        convertView.setOnClickListener((v) -> {
            try {
                listener.itemChecked(item.isCheckStatus(), position);
            } catch (Exception e) {e.printStackTrace();}
        });
        return convertView;
    }

    private class ViewHolder {
        private RobotoTextView itemName, save;
        private ImageView checkMark;
        private View dropShadow;
    }

}
