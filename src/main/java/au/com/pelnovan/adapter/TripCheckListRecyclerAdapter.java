/*
 * RecyclerView adapter for a trip check list. Every row inflates the check list item layout, and
 * the TripCheckListViewHolder is built with the TripCheckListener. On each bind the holder
 * receives the item together with its adapter position.
 */
package au.com.pelnovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.TripCheckListener;
import au.com.pelnovan.listitem.TripCheckListItem;
import au.com.pelnovan.viewholder.TripCheckListViewHolder;

import java.util.ArrayList;

public class TripCheckListRecyclerAdapter extends RecyclerView.Adapter<TripCheckListViewHolder> {

    private static final String TAG = "TripCheckListRecyclerAd";

    private boolean isComplete;
    private Context context;
    private ArrayList<TripCheckListItem> checkListItems;
    private TripCheckListener listener;

    public TripCheckListRecyclerAdapter(boolean isComplete, Context context, ArrayList<TripCheckListItem> checkListItems, TripCheckListener listener) {
        this.isComplete = isComplete;
        this.context = context;
        // The caller's list is kept by reference. Changes made to it show only after the adapter
        // is notified.
        this.checkListItems = checkListItems;
        this.listener = listener;
    }

    @Override
    public TripCheckListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TripCheckListViewHolder(LayoutInflater.from(context).inflate(
                R.layout.check_list_item,
                parent,
                false
        ), listener);
    }

    @Override
    public void onBindViewHolder(TripCheckListViewHolder holder, int position) {

        System.out.println("onBindViewHolder: " + position);
        // The holder gets the position as well as the item, since the item alone does not carry
        // its row index.
        holder.setData(checkListItems.get(position), position);

    }

    @Override
    public int getItemCount() {
        return checkListItems.size();
    }
}
