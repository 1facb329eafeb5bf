// Stand-in for the Google Places SDK search-result helper
// (com.google.android.libraries.places.widget.Autocomplete). Own code written from the app's
// callers: WeatherFragment reads getStatusFromIntent(data) on AutocompleteActivity.RESULT_ERROR;
// activities.CitySearchActivity puts the status under EXTRA_STATUS.
package com.google.android.libraries.places.widget;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

/**
 * The SDK's IntentBuilder and getPlaceFromIntent are not here.
 */
public class Autocomplete {
    public static final String EXTRA_STATUS = "places/status";

    private Autocomplete() {
    }

    public static Status getStatusFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }
}
