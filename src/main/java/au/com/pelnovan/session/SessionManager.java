/*
 * Gives static access to the session values. Each value is kept under a fixed key in
 * MainApplication's main preferences through small put and get helpers. Writes use apply, so reads
 * see a new value at once while the write to disk happens in the background. The paths that end a
 * session (lock, wipe, clear) combine preference changes with database and file deletion and with
 * replacing the visible screen. The office-hour helpers parse the stored UTC hours as times on the
 * epoch day, then compare them in minutes or format them in the device's zone.
 */
package au.com.pelnovan.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import au.com.pelnovan.MainApplication;
import au.com.pelnovan.activities.ActivityBase;
import au.com.pelnovan.activities.LoginActivity;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.utils.ImageUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Session of the logged-in user, kept in MainApplication's preferences. Everything here is cleared
 * on logout and wipe, except the help-screen flag, which is kept in the basic preferences so the
 * launcher goes straight to login afterwards.
 */
public class SessionManager {

    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_APP_LOCKED = "app_locked";
    private static final String KEY_NEW_NOTIFICATION = "new_notification_arrived";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_ROLE = "user_role";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_ADMIN_ID = "admin_id";
    private static final String KEY_ADMIN_EMAIL = "admin_email";
    private static final String KEY_ADMIN_PASSWORD = "admin_password";
    private static final String KEY_ADMIN_CLIENT_LOGGED_IN = "admin_client_logged_in";
    private static final String KEY_COMPANY_ID = "company_id";
    private static final String KEY_COMPANY_NAME = "company_name";
    private static final String KEY_API_KEY = "api_key";
    private static final String KEY_EMERGENCY_CONTACT = "emergency_contact";
    private static final String KEY_STARTING_HOUR = "starting_hour";
    private static final String KEY_ENDING_HOUR = "ending_hour";
    private static final String KEY_LOGO_IMAGE_PATH = "logo_image_path";
    private static final String KEY_TUTORIAL_SHOWN = "tutorial_shown";
    private static final String KEY_DIARY_TUTORIAL = "diary_tutorial_required";
    private static final String KEY_DIARY_ADD_TUTORIAL = "diary_add_tutorial_required";
    private static final String KEY_CURRENCY_TUTORIAL = "currency_tutorial_required";
    private static final String KEY_SYNC_NEEDED = "sync_needed";
    private static final String KEY_DIFFERENT_CLIENT = "different_client";
    private static final String KEY_COUNT_DOWN_NEEDED = "count_down_needed";
    private static final String KEY_LAST_TRIP_ID = "last_used_trip_id";
    private static final String KEY_LAST_BASE_CURRENCY = "last_base_currency_code";
    private static final String KEY_LAST_INFO_DATE = "last_info_date";
    private static final String KEY_LAST_INFO_POSITION = "last_info_position";
    private static final String KEY_MESSAGE_SCREEN = "message_screen";
    private static final String KEY_TIME_STAMP = "message_time_stamp";
    private static final String KEY_NOTIFICATION_TIME_STAMP = "notification_time_stamp";

    /**
     * Office hours arrive as "HH:mm" (or "HH:mm:ss") in UTC and are shown in the device's time.
     */
    private static final String[] HOUR_FORMATS = {"HH:mm:ss", "HH:mm"};

    private static SharedPreferences prefs() {
        return MainApplication.getInstance().getSharedPreferences();
    }

    private static SharedPreferences basicPrefs() {
        return MainApplication.getInstance().getSharedPreferencesBasic();
    }

    private static void putString(String key, String value) {
        // A value put here is returned by the next get at once, even before apply has written it
        // to disk.
        prefs().edit().putString(key, value).apply();
    }

    private static String getString(String key) {
        // Null when the key was never set or the preferences have been cleared.
        return prefs().getString(key, null);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    // Login state

    public static void logIn() {
        putBoolean(KEY_LOGGED_IN, true);
    }

    public static boolean isLoggedIn() {
        // False after clearSession and after lockApp; SyncService stops itself when it reads
        // false.
        return getBoolean(KEY_LOGGED_IN, false);
    }

    public static void setAppLocked(boolean locked) {
        putBoolean(KEY_APP_LOCKED, locked);
    }

    public static boolean isAppLocked() {
        return getBoolean(KEY_APP_LOCKED, false);
    }

    /**
     * Applies a remote lock: the session is logged out (its data is kept for the same user's next
     * login) and an open screen is replaced by the login screen.
     */
    public static void lockApp() {
        // Only the login flag changes, so the user and company ids and all other keys remain for
        // the next login.
        putBoolean(KEY_LOGGED_IN, false);
        showLoginScreen();
    }

    /**
     * Erases the local data: the database rows, the downloaded files and the session. Works with
     * any context, also the application's, since it may come from a push.
     */
    public static void wipeData(Context context) {
        // The database is opened first, since flushDatabase works on it.
        if (!DBWrapper.isInitiated()) DBWrapper.init(context);
        DBWrapper.flushDatabase();
        // Empties the download folder but keeps the folder itself.
        deleteContents(new File(ImageUtils.BASE_PATH));
        clearSession();
        showLoginScreen();
    }

    /**
     * Clears every session value and the company's information texts, so the next login fetches
     * its own. The help-screen flag lives in the basic preferences and stays.
     */
    public static void clearSession() {
        // clear drops every key in the main preferences, including login state, tutorial flags and
        // time stamps.
        prefs().edit().clear().apply();
        // Only these four keys are removed from the basic preferences; the tutorial-shown flag and
        // everything else there remain.
        MainApplication.getInstance().getSharedPreferencesBasic().edit().remove(DBWrapper.ABOUT).remove(DBWrapper.DISCLAIMER)
                .remove(DBWrapper.PRIVACY_POLICY).remove(DBWrapper.TERMS_OF_USAGE).apply();
    }

    private static void deleteContents(File folder) {
        // listFiles returns null for a missing or unreadable folder, so a wipe with nothing
        // downloaded does nothing here.
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Children are deleted first, since File.delete fails on a non-empty directory. Failed
            // deletes are not reported.
            if (file.isDirectory()) deleteContents(file);
            file.delete();
        }
    }

    /**
     * Replaces the screen on show, if any, with the login screen. LoginActivity is no ActivityBase,
     * so a wipe started from it does not restart it.
     */
    private static void showLoginScreen() {
        // The activity registered with MainApplication; null when none is registered.
        ActivityBase activity = MainApplication.getInstance().getActivityBase();
        // A finishing or destroyed activity is left to close on its own.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        // wipeData can be reached off the main thread, so the screen change is posted to the UI
        // thread.
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        });
    }

    public static void setNewNotificationArrived(boolean arrived) {
        putBoolean(KEY_NEW_NOTIFICATION, arrived);
    }

    /**
     * The notification list has been seen, so the new-notification mark goes.
     */
    public static void resetNotificationCount() {
        // Same effect as setNewNotificationArrived(false).
        putBoolean(KEY_NEW_NOTIFICATION, false);
    }

    // User and company

    public static String getUserId() {
        return getString(KEY_USER_ID);
    }

    public static void setUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    public static void setUserRole(String role) {
        putString(KEY_USER_ROLE, role);
    }

    public static String getUserRole() {
        return getString(KEY_USER_ROLE);
    }

    public static void setUserName(String name) {
        putString(KEY_USER_NAME, name);
    }

    public static String getUserName() {
        // Returns "" rather than null when unset, unlike the other string getters here.
        return prefs().getString(KEY_USER_NAME, "");
    }

    public static void setUserEmail(String email) {
        putString(KEY_USER_EMAIL, email);
    }

    public static String getUserEmail() {
        return getString(KEY_USER_EMAIL);
    }

    public static void setAdminId(String adminId) {
        putString(KEY_ADMIN_ID, adminId);
    }

    public static String getAdminId() {
        return getString(KEY_ADMIN_ID);
    }

    public static void setAdminEmail(String email) {
        putString(KEY_ADMIN_EMAIL, email);
    }

    public static String getAdminEmail() {
        return getString(KEY_ADMIN_EMAIL);
    }

    public static void setAdminPassword(String password) {
        putString(KEY_ADMIN_PASSWORD, password);
    }

    public static String getAdminPassword() {
        return getString(KEY_ADMIN_PASSWORD);
    }

    public static void setAdminClientLoggedIn(boolean loggedIn) {
        putBoolean(KEY_ADMIN_CLIENT_LOGGED_IN, loggedIn);
    }

    public static boolean getAdminClientLoggedIn() {
        return getBoolean(KEY_ADMIN_CLIENT_LOGGED_IN, false);
    }

    public static void setCompanyId(String companyId) {
        putString(KEY_COMPANY_ID, companyId);
    }

    public static String getCompanyId() {
        return getString(KEY_COMPANY_ID);
    }

    public static void setCompanyName(String name) {
        putString(KEY_COMPANY_NAME, name);
    }

    public static String getCompanyName() {
        return getString(KEY_COMPANY_NAME);
    }

    public static void setAPIKey(String apiKey) {
        putString(KEY_API_KEY, apiKey);
    }

    public static void setEmergencyContact(String contact) {
        putString(KEY_EMERGENCY_CONTACT, contact);
    }

    public static String getEmergencyContact() {
        return getString(KEY_EMERGENCY_CONTACT);
    }

    public static void setIsDifferentClient(boolean differentClient) {
        putBoolean(KEY_DIFFERENT_CLIENT, differentClient);
    }

    // Office hours

    public static void setStartingHour(String hour) {
        putString(KEY_STARTING_HOUR, hour);
    }

    public static void setEndingHour(String hour) {
        putString(KEY_ENDING_HOUR, hour);
    }

    /**
     * The office hours in the device's time, e.g. "09:00 AM - 05:00 PM". Hours that cannot be read
     * are shown as stored.
     */
    public static String getCompanyWorkingHour() {
        // An hour that cannot be parsed is shown as stored, or as empty when absent. For example,
        // "09:00" and "17:00" UTC on a device at UTC+10 give "07:00 PM - 03:00 AM".
        return toLocalText(getString(KEY_STARTING_HOUR)) + " - " + toLocalText(getString(KEY_ENDING_HOUR));
    }

    /**
     * True when the current time lies within the office hours; hours ending past midnight wrap.
     * Unreadable hours count as closed.
     */
    public static boolean isInWorkingHour() {
        Date start = parseHour(getString(KEY_STARTING_HOUR));
        Date end = parseHour(getString(KEY_ENDING_HOUR));
        if (start == null || end == null) return false;
        // The clock is read in UTC because the stored hours are UTC.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Minutes since UTC midnight, from 0 to 1439.
        long minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // A parsed hour is that time on the epoch day in UTC, so its millis divided by 60000 give
        // its minutes since midnight: "09:30" gives 570.
        long from = start.getTime() / 60000;
        long to = end.getTime() / 60000;
        // The start is inclusive and the end exclusive. With from 1320 (22:00) and to 360 (06:00),
        // from is greater than to, so the window wraps: 1380 (23:00) and 300 (05:00) are open and
        // 720 (12:00) is closed. Equal start and end give an empty window.
        return from <= to ? minute >= from && minute < to : minute >= from || minute < to;
    }

    private static Date parseHour(String hour) {
        // An unset hour stays null, so it counts as closed and is shown as empty.
        if (hour == null) return null;
        for (String format : HOUR_FORMATS) {
            // A new parser for each attempt, since SimpleDateFormat keeps mutable state.
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.ENGLISH);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Non-lenient, so out-of-range fields such as "25:00" fail instead of rolling over
            // into the next day.
            parser.setLenient(false);
            try {
                // Surrounding spaces are trimmed first; a ParseException falls through to the next
                // format, and null is returned after both fail.
                return parser.parse(hour.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    private static String toLocalText(String hour) {
        Date date = parseHour(hour);
        // Text that cannot be parsed comes back unchanged, and null becomes "" so the joined label
        // never shows "null".
        if (date == null) return hour == null ? "" : hour;
        // Today's date is added so the local offset is the one in force now.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Today's UTC midnight plus the hour's millis gives today's instant for that UTC time. It
        // is then formatted on a 12-hour clock in the device's default zone.
        return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date(today.getTimeInMillis() + date.getTime()));
    }

    // Files

    public static void setLogoImagePath(String path) {
        putString(KEY_LOGO_IMAGE_PATH, path);
    }

    public static String getLogoImagePath() {
        return getString(KEY_LOGO_IMAGE_PATH);
    }

    /**
     * The drawer shows the same company logo as the toolbar.
     */
    public static String getSideMenuLogoPath() {
        return getLogoImagePath();
    }

    /**
     * The folder the OBB resources are unzipped into (no trailing separator).
     */
    public static String getResourceImageDestinationPath() {
        // The absolute path of the app's internal files folder.
        return MainApplication.getInstance().getFilesDir().getAbsolutePath();
    }

    // Tutorials

    public static void setTutorialShown() {
        // Kept in the basic preferences, so clearSession leaves it in place.
        basicPrefs().edit().putBoolean(KEY_TUTORIAL_SHOWN, true).apply();
    }

    public static boolean isTutorialShown() {
        return basicPrefs().getBoolean(KEY_TUTORIAL_SHOWN, false);
    }

    /**
     * Every in-app tutorial is asked for again (after a login).
     */
    public static void setTutorialRequirement() {
        // One edit sets all three flags; each stays true until its invalidate method runs.
        prefs().edit().putBoolean(KEY_DIARY_TUTORIAL, true)
                .putBoolean(KEY_DIARY_ADD_TUTORIAL, true)
                .putBoolean(KEY_CURRENCY_TUTORIAL, true).apply();
    }

    public static boolean isDiaryTutorialRequired() {
        // Defaults to true, so a cleared session shows the tutorial again.
        return getBoolean(KEY_DIARY_TUTORIAL, true);
    }

    public static void invalidateDiaryTutorialRequired() {
        putBoolean(KEY_DIARY_TUTORIAL, false);
    }

    public static boolean isDiaryAddTutorialRequired() {
        return getBoolean(KEY_DIARY_ADD_TUTORIAL, true);
    }

    public static void invalidateDiaryAddTutorialRequired() {
        putBoolean(KEY_DIARY_ADD_TUTORIAL, false);
    }

    public static boolean isCurrencyTutorialRequired() {
        return getBoolean(KEY_CURRENCY_TUTORIAL, true);
    }

    public static void invalidateCurrencyTutorial() {
        putBoolean(KEY_CURRENCY_TUTORIAL, false);
    }

    // Sync and screen state

    public static void setSyncNeeded(boolean needed) {
        putBoolean(KEY_SYNC_NEEDED, needed);
    }

    public static boolean isSyncNeeded() {
        return getBoolean(KEY_SYNC_NEEDED, false);
    }

    public static void setCountDownNeeded(boolean needed) {
        putBoolean(KEY_COUNT_DOWN_NEEDED, needed);
    }

    public static boolean isCountDownNeeded() {
        return getBoolean(KEY_COUNT_DOWN_NEEDED, false);
    }

    public static String getLastUsedTripId() {
        return getString(KEY_LAST_TRIP_ID);
    }

    public static void setLastUsedTripId(String tripId) {
        putString(KEY_LAST_TRIP_ID, tripId);
    }

    public static String getLastBaseCurrencyCode() {
        return getString(KEY_LAST_BASE_CURRENCY);
    }

    public static void setLastBaseCurrencyCode(String code) {
        putString(KEY_LAST_BASE_CURRENCY, code);
    }

    public static String getLastInfoDate() {
        return getString(KEY_LAST_INFO_DATE);
    }

    public static void setLastInfoDate(String date) {
        putString(KEY_LAST_INFO_DATE, date);
    }

    public static String getLastInfoPosition() {
        return getString(KEY_LAST_INFO_POSITION);
    }

    public static void setLastInfoPosition(String position) {
        putString(KEY_LAST_INFO_POSITION, position);
    }

    /**
     * Whether the chat screen is on show (a new company message then needs no notification).
     */
    public static void setMessageScreen(boolean shown) {
        putBoolean(KEY_MESSAGE_SCREEN, shown);
    }

    public static boolean isMessageScreen() {
        // Defaults to false, so after a clear the chat counts as closed and SyncService will
        // notify.
        return getBoolean(KEY_MESSAGE_SCREEN, false);
    }

    /**
     * Server time of the last message fetch.
     */
    public static void setTimeStamp(int timeStamp) {
        // Stored as an int, while the notification stamp is kept as text.
        prefs().edit().putInt(KEY_TIME_STAMP, timeStamp).apply();
    }

    public static void setNotificationTimeStamp(String timeStamp) {
        putString(KEY_NOTIFICATION_TIME_STAMP, timeStamp);
    }
}
