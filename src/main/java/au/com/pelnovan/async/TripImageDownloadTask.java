/*
 * Walks every stored trip in the background, downloads the image of each trip that still needs one
 * and records its local path, then notifies the optional listener on the UI thread.
 */
package au.com.pelnovan.async;

import android.content.Context;
import android.os.AsyncTask;

import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.TripImageDownloadListener;
import au.com.pelnovan.listitem.Trip;
import au.com.pelnovan.utils.ImageUtils;

import java.util.ArrayList;

/**
 * Downloads the image of every trip whose image is not stored yet into ImageUtils.BASE_PATH plus
 * the image name, records it with DBWrapper.updateTripImage, then tells the listener on the UI
 * thread. One failed image skips only that trip.
 */
public class TripImageDownloadTask extends AsyncTask<Void, Void, Void> {

    private TripImageDownloadListener listener;

    public TripImageDownloadTask(Context context, TripImageDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        ImageUtils.checkForSdCardFolder();
        ArrayList<Trip> trips = DBWrapper.getAllTrips();
        for (Trip trip : trips) {
            try {
                // A trip is fetched only when it is not marked downloaded and both its url and its
                // image name are non-empty.
                if (!trip.isImageDownloaded() && !trip.getS3ImageUrl().isEmpty() && !trip.getTripImageName().isEmpty()) {
                    String localPath = ImageUtils.BASE_PATH + trip.getTripImageName();
                    // The path is recorded only after a successful download, so a failed trip
                    // keeps its stored state.
                    if (ImageDownloadTask.downloadFile(trip.getS3ImageUrl(), localPath)) {
                        DBWrapper.updateTripImage(trip.getTripId(), localPath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The listener may be null; completion is then not reported.
        if (listener != null) {
            listener.onTripImageDownloadComplete();
        }
    }
}
