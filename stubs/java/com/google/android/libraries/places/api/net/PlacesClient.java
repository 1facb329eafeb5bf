// Stand-in for the Google Places SDK client (com.google.android.libraries.places.api.net.PlacesClient).
// Own code written from its caller, activities.CitySearchActivity: findCities(query). Instead of
// asking the Places server it searches the small list of cities held below.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlacesClient {
    /**
     * id, name, country code, latitude, longitude
     */
    private static final Object[][] CITIES = {
            {"city_syd_au", "Sydney", "AU", -33.8688, 151.2093},
            {"city_mel_au", "Melbourne", "AU", -37.8136, 144.9631},
            {"city_bne_au", "Brisbane", "AU", -27.4698, 153.0251},
            {"city_zqn_nz", "Queenstown", "NZ", -45.0312, 168.6626},
            {"city_akl_nz", "Auckland", "NZ", -36.8485, 174.7633},
            {"city_lon_gb", "London", "GB", 51.5074, -0.1278},
            {"city_par_fr", "Paris", "FR", 48.8566, 2.3522},
            {"city_rom_it", "Rome", "IT", 41.9028, 12.4964},
            {"city_nyc_us", "New York", "US", 40.7128, -74.0060},
            {"city_tyo_jp", "Tokyo", "JP", 35.6762, 139.6503},
            {"city_sin_sg", "Singapore", "SG", 1.3521, 103.8198},
            {"city_dps_id", "Denpasar", "ID", -8.6705, 115.2126},
    };

    /**
     * The SDK's PlacesClient is an interface; this class is built directly.
     */
    public PlacesClient() {
    }

    /**
     * The cities whose name contains the query, ignoring case; those starting with it come first.
     * A blank query finds nothing.
     */
    public List<Place> findCities(String query) {
        List<Place> starting = new ArrayList<>();
        List<Place> containing = new ArrayList<>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            return starting;
        }
        for (Object[] city : CITIES) {
            String name = ((String) city[1]).toLowerCase(Locale.ROOT);
            int at = name.indexOf(q);
            if (at < 0) {
                continue;
            }
            Place place = new Place((String) city[0], (String) city[1], (String) city[2],
                    new LatLng((Double) city[3], (Double) city[4]));
            (at == 0 ? starting : containing).add(place);
        }
        // The SDK has no findCities; for "a", Auckland comes first because its name starts with
        // it, then Brisbane, Paris, Singapore and Denpasar in list order.
        starting.addAll(containing);
        return starting;
    }
}
