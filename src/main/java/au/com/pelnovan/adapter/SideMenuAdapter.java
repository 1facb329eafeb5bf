/*
 * A RecyclerView adapter with two view types, chosen per position from the entry's name: an empty
 * name gives a spacer row, anything else a SideMenuViewHolder row. Only the SideMenuViewHolder
 * rows are bound with their entry and the listener, so spacers carry no data and no click
 * handling.
 */
package au.com.pelnovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.OnSideMenuItemSelected;
import au.com.pelnovan.listitem.SideMenuItem;
import au.com.pelnovan.viewholder.SideMenuViewHolder;

import java.util.ArrayList;

/**
 * Drawer entries. An entry with an empty name is a spacer: it has its own row that nothing can tap.
 */
public class SideMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SPACER = 1;

    private Context context;
    private ArrayList<SideMenuItem> items;
    private OnSideMenuItemSelected listener;

    public SideMenuAdapter(Context context, ArrayList<SideMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(OnSideMenuItemSelected listener) {
        this.listener = listener;
        // Rebinds every row, so rows already on screen pick up the new listener.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The name must not be null, since isEmpty is called on it for every position.
        return items.get(position).getName().isEmpty() ? TYPE_SPACER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_SPACER) {
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract; it only
            // holds the spacer view.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.side_menu_spacer, parent, false)) {
            };
        }
        return new SideMenuViewHolder(inflater.inflate(R.layout.side_menu_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Checks the holder's class instead of the view type; spacer holders fail the check and
        // are left unbound.
        if (holder instanceof SideMenuViewHolder) {
            ((SideMenuViewHolder) holder).setData(items.get(position), listener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
