/*
 * Binds a list of Trip items into TripViewHolder rows. It picks a four-item row layout when the
 * HomeActivity reports a tablet and a two-item layout otherwise. The view type from
 * getItemViewType drives the layout choice in onCreateViewHolder and is also handed to the holder
 * along with the TripOptionListener.
 */
package au.com.pelnovan.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.interfaces.TripOptionListener;
import au.com.pelnovan.listitem.Trip;
import au.com.pelnovan.viewholder.TripViewHolder;

import java.util.ArrayList;

public class TripAdapter extends RecyclerView.Adapter<TripViewHolder> {

    public final static int TWO_ITEM = 2;
    public final static int FOUR_ITEM = 4;

    private ArrayList<Trip> trips;
    private HomeActivity baseActivity;
    private TripOptionListener listener;

    public TripAdapter(HomeActivity baseActivity, ArrayList<Trip> trips, TripOptionListener listener) {
        this.baseActivity = baseActivity;
        this.trips = trips;
        this.listener = listener;
    }

    @Override
    public TripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This fallback layout is used only for a viewType other than TWO_ITEM or FOUR_ITEM, and
        // getItemViewType returns only those two.
        int layout = R.layout.row_trip_multi_item;
        switch(viewType) {
            case TWO_ITEM:
                layout = R.layout.row_trip_two_item;
                break;
            case FOUR_ITEM:
                layout = R.layout.row_trip_four_item;
                break;
        }
        return new TripViewHolder(LayoutInflater.from(baseActivity).inflate(
                layout,
                parent,
                false
        ), listener, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (baseActivity.isTablet())
            return FOUR_ITEM;
        else
            return TWO_ITEM;
    }

    @Override
    public void onBindViewHolder(TripViewHolder holder, int position) {
        // Any exception from setData is printed and dropped, and the holder keeps whatever it
        // showed before.
        try {
            holder.setData(trips.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }
}
