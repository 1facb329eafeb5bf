/*
 * Binds a list of web check-in items to rows that show a logo, a name and a check-in button.
 * Inflated rows are reused through a view holder kept in each row's tag. Tapping a row passes that
 * item's URL and name to the registered CheckinClickListener, and one shared flag shows or hides
 * the button in every row.
 */
package au.com.pelnovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import au.com.pelnovan.MainApplication;
import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.CheckinClickListener;
import au.com.pelnovan.listitem.WebCheckinItem;
import au.com.pelnovan.ui.roboto.RobotoTextView;

import java.util.ArrayList;

public class WebCheckinAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<WebCheckinItem> checkinItems;
    private Context context;
    private CheckinClickListener checkinClickListener;
    /**
     * Applies to all rows at once and starts true, so buttons show until isCheckinVisible(false)
     * is called.
     */
    private boolean isCheckinVisible = true;

    public WebCheckinAdapter(Context context, ArrayList<WebCheckinItem> checkinItems) {
        this.context = context;
        this.checkinItems = checkinItems;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Must be called before any row is tapped, because the row click handler calls this listener
     * without a null check.
     */
    public void setCheckinClickListener(CheckinClickListener checkinClickListener) {
        this.checkinClickListener = checkinClickListener;
    }

    @Override
    public int getCount() {
        return checkinItems.size();
    }

    @Override
    public Object getItem(int i) {
        return checkinItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are only stable while the list order stays the
        // same.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder = null;

        // A recycled row already holds its view holder in its tag, so only new rows are inflated
        // and looked up.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {

            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.webcheckinitem, viewGroup, false);

            viewHolder.logoView = convertView.findViewById(R.id.checkinimage);
            viewHolder.name = convertView.findViewById(R.id.checkinname);
            viewHolder.button = convertView.findViewById(R.id.checin_button);
            convertView.setTag(viewHolder);
        }

        final WebCheckinItem checkinItem = checkinItems.get(i);

        viewHolder.name.setText(checkinItem.getName());
        MainApplication.getInstance().loadImage(checkinItem.getImage(), viewHolder.logoView);

        // Set again on every bind, because a recycled row must report the item now shown in it,
        // not the one it showed before.
        convertView.setOnClickListener(view -> checkinClickListener.checkinClicked(checkinItem.getUrl(), checkinItem.getName()));

        // Both branches are needed because a recycled row keeps whatever visibility it was last
        // given.
        if (isCheckinVisible) {
            viewHolder.button.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.button.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Takes effect only when rows are next bound through getView.
     */
    public void isCheckinVisible(boolean isCheckinVisible) {
        this.isCheckinVisible = isCheckinVisible;
    }

    private class ViewHolder {
        ImageView logoView;
        RobotoTextView name;
        RobotoTextView button;
    }

}
