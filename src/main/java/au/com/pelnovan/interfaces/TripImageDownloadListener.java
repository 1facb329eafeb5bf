/*
 * Single no-argument callback fired once the trip image downloads are complete.
 */
package au.com.pelnovan.interfaces;

/**
 * Trip images have been downloaded.
 */
public interface TripImageDownloadListener {
    void onTripImageDownloadComplete();
}
