// Stand-in for the Google Places SDK entry point (com.google.android.libraries.places.api.Places).
// Own code written from the app's callers: WeatherFragment (isInitialized, initialize) and
// activities.CitySearchActivity (createClient). No Places server is reached: the client searches
// the small list of cities that PlacesClient holds.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public class Places {
    private static String apiKey;

    public static synchronized void initialize(Context context, String key) {
        // The context is unused and the key is never checked, whereas with the SDK an invalid key
        // makes requests fail.
        apiKey = key;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }

    /**
     * A client for city searches; Places must be initialised first.
     */
    public static synchronized PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient();
    }
}
