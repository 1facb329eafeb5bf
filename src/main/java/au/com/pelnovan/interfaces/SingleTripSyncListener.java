/*
 * Single callback with the id of the trip to sync.
 */
package au.com.pelnovan.interfaces;

/**
 * Sync of one trip was asked for.
 */
public interface SingleTripSyncListener {
    void singleTripSync(String tripId);
}
