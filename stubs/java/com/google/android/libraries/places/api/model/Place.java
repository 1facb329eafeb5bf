// Stand-in for the Google Places SDK place (com.google.android.libraries.places.api.model.Place).
// Own code written from the app's callers: WeatherFragment (getName, getLatLng) and
// activities.CitySearchActivity (getId, getName, getCountryCode, getLatLng).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A city the Places stand-in knows: its id, name, ISO country code and position.
 */
public class Place {
    private final String id;
    private final String name;
    private final String countryCode;
    private final LatLng latLng;

    /**
     * This is a public constructor, whereas the SDK's Place is abstract and is built with
     * Place.builder().
     */
    public Place(String id, String name, String countryCode, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.countryCode = countryCode;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
