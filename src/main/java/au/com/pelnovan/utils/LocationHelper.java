/*
 * Finds the newest last known location across the enabled location providers. It returns null when
 * neither fine nor coarse location permission is granted. It never asks for location updates, so
 * the result can be old, or null when no provider holds a fix.
 */
package au.com.pelnovan.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's location as the system last knew it. Asks for nothing itself: without the location
 * permission it simply knows no location.
 */
public class LocationHelper {

    private Context context;

    public LocationHelper(Context context) {
        this.context = context;
    }

    /**
     * @return the newest last known location of any provider, or null when there is none or the
     * permission is missing
     */
    public Location getLastLocation() {
        // Either permission is enough; null is returned only when both are missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location best = null;
        // getProviders(true) lists only enabled providers; with none enabled the loop does not run
        // and null is returned.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Keeps the fix with the largest timestamp: a fix at time 1000 and another at 2000
            // give the one at 2000. On equal times the provider seen first stays.
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return best;
    }
}
