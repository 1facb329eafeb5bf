/*
 * Fetches the current weather for the device's last known location through the shared Volley queue
 * and keeps the parsed city, country, description, icon URL and rounded temperature in fields. The
 * outcome goes to one listener. updateWeatherWithView only reads those fields, so it shows nothing
 * until an updateWeather call has succeeded. Volley delivers its answers on the main thread, so
 * the listener can touch views directly.
 */
package au.com.pelnovan.utils;

import android.content.Context;
import android.location.Location;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.pelnovan.MainApplication;
import au.com.pelnovan.ui.roboto.RobotoTextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Current weather at the device's location, for the drawer's weather box. updateWeather fetches
 * it and tells the listener; updateWeatherWithView then fills the box.
 */
public class WeatherManager {

    public interface WeatherListener {
        void onSuccess();

        void onError();
    }

    private static final String WEATHER_URL = "https://api.travel-backend.example/api/index.php/apiv2/api/weather?type=getweatherbycity";

    private Context context;
    private WeatherListener listener;
    /**
     * Null until a fetch succeeds; a network error leaves the values of the last successful fetch
     * in place.
     */
    private String city, country, description, icon;
    private int temperature;

    public WeatherManager(Context context) {
        this.context = context;
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null silences the
     * results.
     */
    public void setListener(WeatherListener listener) {
        this.listener = listener;
    }

    /**
     * Without a known location (or permission) the listener hears onError at once.
     */
    public void updateWeather() {
        Location location = MainApplication.getInstance().getLocationHelper().getLastLocation();
        if (location == null) {
            if (listener != null) listener.onError();
            return;
        }
        // Coordinates are appended in Double's own text form. The city fields are sent empty,
        // leaving latitude and longitude as the only position given.
        String url = WEATHER_URL + "&lat=" + location.getLatitude() + "&lon=" + location.getLongitude()
                + "&city=&cityid=&platform=android";
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                // The temperature arrives as text: "21.6" rounds to 22 and "-0.4" to 0. A
                // non-numeric value throws NumberFormatException, which the catch below also turns
                // into onError.
                JSONObject json = new JSONObject(response);
                JSONObject current = json.getJSONObject("current_weather");
                city = json.getString("city");
                // optString gives an empty string when country is missing, which
                // updateWeatherWithView treats as no country. City, description, icon and
                // temperature are required, and a missing one goes to onError.
                country = json.optString("country");
                description = current.getString("description");
                // The icon's full URL.
                icon = current.getString("icon");
                // In °C, as WeatherFragment reads the same answer.
                temperature = Math.round(Float.parseFloat(current.getString("temperature")));
                if (listener != null) listener.onSuccess();
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                if (listener != null) listener.onError();
            }
        }, error -> {
            // Network and HTTP errors reported by Volley end here and leave the stored fields
            // unchanged.
            if (listener != null) listener.onError();
        });
        // Only queues the request; the method returns before any answer arrives.
        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Fills the box with the last fetched weather, or empties it when success is false. The box's
     * visibility is left to the caller.
     */
    public void updateWeatherWithView(boolean success, LinearLayout box, ImageView iconView, RobotoTextView locationView,
                                      RobotoTextView conditionView, RobotoTextView temperatureView) {
        // A null city means no fetch has succeeded yet, so even success set to true clears the box
        // in that case.
        if (!success || city == null) {
            locationView.setText("");
            conditionView.setText("");
            temperatureView.setText("");
            iconView.setImageDrawable(null);
            return;
        }
        // City "Paris" with country "FR" shows "Paris, FR"; with no country it shows just "Paris".
        locationView.setText(country.isEmpty() ? city : city + ", " + country);
        conditionView.setText(description);
        // A rounded temperature of 22 shows as "22°C".
        temperatureView.setText(temperature + "\u00B0C");
        MainApplication.getInstance().loadImage(icon, iconView);
    }
}
