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
            {"city_per_au", "Perth", "AU", -31.9505, 115.8605},
            {"city_adl_au", "Adelaide", "AU", -34.9285, 138.6007},
            {"city_hba_au", "Hobart", "AU", -42.8821, 147.3272},
            {"city_cbr_au", "Canberra", "AU", -35.2809, 149.1300},
            {"city_cns_au", "Cairns", "AU", -16.9186, 145.7781},
            {"city_akl_nz", "Auckland", "NZ", -36.8485, 174.7633},
            {"city_zqn_nz", "Queenstown", "NZ", -45.0312, 168.6626},
            {"city_lon_gb", "London", "GB", 51.5074, -0.1278},
            {"city_par_fr", "Paris", "FR", 48.8566, 2.3522},
            {"city_rom_it", "Rome", "IT", 41.9028, 12.4964},
            {"city_bcn_es", "Barcelona", "ES", 41.3851, 2.1734},
            {"city_ber_de", "Berlin", "DE", 52.5200, 13.4050},
            {"city_nyc_us", "New York", "US", 40.7128, -74.0060},
            {"city_lax_us", "Los Angeles", "US", 34.0522, -118.2437},
            {"city_yvr_ca", "Vancouver", "CA", 49.2827, -123.1207},
            {"city_tyo_jp", "Tokyo", "JP", 35.6762, 139.6503},
            {"city_sin_sg", "Singapore", "SG", 1.3521, 103.8198},
            {"city_bkk_th", "Bangkok", "TH", 13.7563, 100.5018},
            {"city_dps_id", "Denpasar", "ID", -8.6705, 115.2126},
            {"city_dxb_ae", "Dubai", "AE", 25.2048, 55.2708},
            {"city_cpt_za", "Cape Town", "ZA", -33.9249, 18.4241},
    };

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
        starting.addAll(containing);
        return starting;
    }
}
