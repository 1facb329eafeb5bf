// Stand-in for the Google Places SDK search screen's result code
// (com.google.android.libraries.places.widget.AutocompleteActivity). Own code written from the
// app's callers: WeatherFragment compares against RESULT_ERROR, which activities.CitySearchActivity
// (the app's own search screen) returns when the Places search cannot run.
package com.google.android.libraries.places.widget;

import android.app.Activity;

/**
 * Unlike the SDK's, this class is no Activity.
 */
public class AutocompleteActivity {
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    private AutocompleteActivity() {
    }
}
