/*
 * Reads and writes single string and boolean values in the application's basic shared preferences.
 * Those preferences are looked up afresh through the MainApplication instance on every call.
 */
package au.com.pelnovan.utils;

import android.content.SharedPreferences;

import au.com.pelnovan.MainApplication;

/**
 * Plain key/value store for app state and cached texts, kept in MainApplication's basic
 * preferences (the session preferences are SessionManager's).
 */
public class LocalPreferenceManager {

    /**
     * Fetched on each call rather than cached, so every method relies on MainApplication having
     * been created first.
     */
    private static SharedPreferences prefs() {
        return MainApplication.getInstance().getSharedPreferencesBasic();
    }

    public static void storeIntoSharedPreference(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static void storeIntoSharedPreferenceBool(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * @return the stored text, or null when nothing is stored under the key
     */
    public static String getPreferenceVal(String key) {
        return prefs().getString(key, null);
    }
}
