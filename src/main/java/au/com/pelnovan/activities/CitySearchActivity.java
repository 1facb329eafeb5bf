/*
 * Builds a PlacesClient once in onCreate; after that every text change runs search, which refills
 * the places list and the adapter's rows together. Row i therefore shows places.get(i), which the
 * click listener relies on when it hands the tapped Place to returnPlace. If the client cannot be
 * created, the activity returns an error and finishes before any view is set up, so search never
 * runs without a client.
 */
package au.com.pelnovan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import au.com.pelnovan.R;
import au.com.pelnovan.theme.ThemeSettings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * City search for the weather screen: the user types part of a city's name, the matches found
 * through Places are listed, and tapping one returns it to WeatherFragment as the String extras
 * cityName, countryCode, latitude, longitude and cityId. When Places cannot be used the result is
 * AutocompleteActivity.RESULT_ERROR with the Places status; back returns RESULT_CANCELED.
 */
public class CitySearchActivity extends AppCompatActivity {

    private PlacesClient placesClient;
    /**
     * Parallel to the adapter's rows: entry i is the Place shown at row i, and search refills both
     * in the same order.
     */
    private final List<Place> places = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failing createClient is caught as IllegalStateException; its message goes into the
        // error Status, and the return skips all view setup.
        try {
            placesClient = Places.createClient(this);
        } catch (IllegalStateException e) {
            Intent intent = new Intent();
            intent.putExtra(Autocomplete.EXTRA_STATUS, new Status(CommonStatusCodes.DEVELOPER_ERROR, e.getMessage()));
            setResult(AutocompleteActivity.RESULT_ERROR, intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_city_search);
        findViewById(R.id.city_search_header).setBackgroundColor(ThemeSettings.getColorPrimary(this));
        emptyText = findViewById(R.id.city_search_empty);
        EditText searchText = findViewById(R.id.city_search_text);
        ListView listView = findViewById(R.id.city_search_list);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        // The clicked position indexes places directly, which holds only while search fills places
        // and the adapter in the same order.
        listView.setOnItemClickListener((parent, view, position, id) -> returnPlace(places.get(position)));

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke starts a fresh lookup that replaces the
                // previous results.
                search(s.toString());
            }
        });
        searchText.requestFocus();
    }

    private void search(String query) {
        places.clear();
        // The old matches are cleared first, so a query with no results leaves both lists empty
        // rather than showing stale rows.
        places.addAll(placesClient.findCities(query));
        adapter.clear();
        for (Place place : places) {
            // Row text is the name, a comma and the country code: a place named Perth with code AU
            // shows as "Perth, AU".
            adapter.add(place.getName() + ", " + place.getCountryCode());
        }
        adapter.notifyDataSetChanged();
        // The hint only shows once something was typed and nothing matched.
        emptyText.setVisibility(places.isEmpty() && !query.trim().isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void returnPlace(Place place) {
        Intent intent = new Intent();
        intent.putExtra("cityName", place.getName());
        intent.putExtra("countryCode", place.getCountryCode());
        // The coordinates are doubles turned into strings with String.valueOf, so every extra in
        // the result is a String.
        intent.putExtra("latitude", String.valueOf(place.getLatLng().latitude));
        intent.putExtra("longitude", String.valueOf(place.getLatLng().longitude));
        intent.putExtra("cityId", place.getId());
        setResult(RESULT_OK, intent);
        finish();
    }
}
