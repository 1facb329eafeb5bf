/*
 * Shows one trip card with its name, duration message, formatted date, a cover picture and a sync
 * icon. Taps on the share icon, the sync icon or the card body become SHARE, SYNC or SELECT
 * actions for the listener. viewType is fixed at construction and chooses which of two sync icon
 * sets is used. setData stores the trip that those actions refer to.
 */
package au.com.pelnovan.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.MainApplication;
import au.com.pelnovan.R;
import au.com.pelnovan.adapter.TripAdapter;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.TripOptionListener;
import au.com.pelnovan.listitem.Trip;
import au.com.pelnovan.ui.layout.NSImageView;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.ImageUtils;

import com.bumptech.glide.Glide;

import java.io.File;

public class TripViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private NSImageView tripImage;
    private RobotoTextView tripName;
    private RobotoTextView tripTime;
    private RobotoTextView tripDate;
    private ImageView tripSync;
    private ImageView tripShare;
    private LinearLayout tripItem;

    private TripOptionListener listener;
    private Trip trip;

    private int viewType;

    /**
     * viewType is compared with TripAdapter's TWO_ITEM and FOUR_ITEM; any other value leaves the
     * sync icon as the layout defines it.
     */
    public TripViewHolder(View itemView, TripOptionListener listener, int viewType) {
        super(itemView);
        this.listener = listener;


        tripImage = itemView.findViewById(R.id.trip_image);
        tripName = itemView.findViewById(R.id.trip_name);
        tripDate = itemView.findViewById(R.id.trip_date);
        tripSync = itemView.findViewById(R.id.trip_sync);
        tripShare = itemView.findViewById(R.id.trip_share);
        tripItem = itemView.findViewById(R.id.trip_item);
        tripTime = itemView.findViewById(R.id.trip_time);

        tripShare.setOnClickListener(this);
        tripSync.setOnClickListener(this);
        tripItem.setOnClickListener(this);
        this.viewType = viewType;

    }


    public void setData(Trip trip) {
        this.trip = trip;
        tripName.setText(trip.getTripName());
        tripTime.setText(trip.getDurationMessage());
        tripDate.setText(trip.getFormattedDateTime());
        System.out.println("TripViewHolder.setData"+trip.getDurationMessage());

        // A downloaded image loads from its stored URI. Otherwise a file named after the trip
        // image is looked for under ImageUtils.BASE_PATH. When it exists, its path is written to
        // the database for this trip before loading, so binding can update stored data. With no
        // such file the card shows no picture. Failures are only printed.
        if (trip.isImageDownloaded()) {
            try {
                MainApplication.getInstance().loadImage(trip.getTripImageUri(), tripImage.getImageView());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                String localfile = ImageUtils.BASE_PATH + trip.getTripImageName();
                System.out.println("TripViewHolder.localFileName:"+localfile);
                File local = new File(localfile);
                if (local.exists() && local.isFile()) {
                    DBWrapper.updateTripImage(trip.getTripId(),localfile);
                    MainApplication.getInstance().loadImage(local.toString(), tripImage.getImageView());
                } else {
                    // Clearing through Glide cancels any pending load and removes a previous
                    // trip's picture from a recycled card.
                    Glide.with(tripImage).clear(tripImage.getImageView());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Synced trips get the normal icon and unsynced trips get the error variant, each from the
        // icon set that belongs to this layout.
        switch (viewType) {
            case TripAdapter.TWO_ITEM:
                tripSync.setImageResource(trip.isSynced() ? R.drawable.reload_icon_01 : R.drawable.reload_icon_01_error);
                break;
            case TripAdapter.FOUR_ITEM:
                tripSync.setImageResource(trip.isSynced() ? R.drawable.reload_icon_02 : R.drawable.reload_icon_02_error);
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {

        // One handler serves all three views, and identity comparison picks the action. The trip
        // passed is the one from the latest setData and is null before the first bind.
        if (v == tripShare) {
            listener.onTripAction(trip, TripOptionListener.Action.SHARE);
        } else if (v == tripSync) {
            listener.onTripAction(trip, TripOptionListener.Action.SYNC);
        } else if (v == tripItem) {
            listener.onTripAction(trip, TripOptionListener.Action.SELECT);
        }
    }

}
