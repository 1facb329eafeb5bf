/*
 * Single callback that pairs a Trip with the chosen Action: SELECT opens it, SYNC syncs it, SHARE
 * shares it.
 */
package au.com.pelnovan.interfaces;

import au.com.pelnovan.listitem.Trip;

/**
 * An action chosen on a trip row: open it, sync it or share it.
 */
public interface TripOptionListener {
    enum Action { SELECT, SYNC, SHARE }

    void onTripAction(Trip trip, Action action);
}
