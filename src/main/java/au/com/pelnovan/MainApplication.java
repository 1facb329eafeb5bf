/*
 * Application subclass that starts Firebase with Crashlytics and OneSignal push handling, then
 * creates the location helper, the Glide request manager and two private preference stores. These
 * live for the life of the process and are read through getters or the static getInstance. Push
 * notifications, whether opened or arriving while the app is in the foreground, are routed by a
 * "type" field in their additional data to lockApp, unlockApp or wipeData. Any other or unreadable
 * payload only raises the session's new-notification flag. The image-loading methods rebuild the
 * Glide manager on every call before loading a URL into a view.
 */
package au.com.pelnovan;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import au.com.pelnovan.activities.ActivityBase;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.utils.ImageUtils;
import au.com.pelnovan.utils.LocationHelper;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MainApplication extends MultiDexApplication {
    /**
     * Name of the main preference file; the Basic store below uses a separate file, so each is
     * read and cleared on its own.
     */
    private final static String PREFERENCE_STORAGE = "SmartTrips";
    private final static String PREFERENCE_STORAGE_BASIC = "SmartTripsBasic";
    private LocationHelper locationHelper;
    private SharedPreferences sharedPreferences;
    private SharedPreferences sharedPreferencesBasic;
    private FirebaseAnalytics mFirebaseAnalytics;
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public SharedPreferences getSharedPreferencesBasic() {
        return sharedPreferencesBasic;
    }

    RequestManager imageLoader;
    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    static MainApplication instance;
    /**
     * Stays null until setActivityBase is called; nothing in this class clears it.
     */
    private ActivityBase activityBase;

    public static MainApplication getInstance() {
        return instance;
    }

    public ActivityBase getActivityBase(){
        return activityBase;
    }

    public void setActivityBase(ActivityBase activityBase){
        this.activityBase = activityBase;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so the notification handlers, which reach the application
        // through getInstance, find it assigned.
        instance = this;
        try {




            // Firebase is initialized only when no FirebaseApp exists yet for this context, and
            // Crashlytics collection is switched on only in that same branch.
            if (!FirebaseApp.getApps(this).isEmpty()) {
            } else {
                FirebaseApp.initializeApp(this);

                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            }


        } catch (Exception e) {

            e.printStackTrace();
        }


        // OneSignal setup has its own try block, so a failure here still lets the location, image
        // and preference setup below run.
        try {

            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.NONE);
            OneSignal.setAppId(BuildConfig.ONESIGNAL_APP_ID);
            OneSignal.initWithContext(getApplicationContext());

            // With false, the device keeps its push subscription even when the user turns
            // notifications off for the app.
            OneSignal.unsubscribeWhenNotificationsAreDisabled(false);

            // OneSignal Notification Opened Handler
            OneSignal.setNotificationOpenedHandler(new OnePushNotificationOpenedHandler());

            // Foreground notification handler
            OneSignal.setNotificationWillShowInForegroundHandler(new GetForgroundNotificationData());
        } catch (Exception e) {

            e.printStackTrace();
        }


        locationHelper = new LocationHelper(this);
        imageLoader = ImageUtils.initImageLoader(this);

        // MODE_PRIVATE limits both preference files to this app.
        sharedPreferences = getSharedPreferences(PREFERENCE_STORAGE, MODE_PRIVATE);
        sharedPreferencesBasic = getSharedPreferences(PREFERENCE_STORAGE_BASIC, MODE_PRIVATE);



    }



    public LocationHelper getLocationHelper(){
        return locationHelper;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    private String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid)
                return processInfo.processName;
        }
        return null;
    }

    public class OnePushNotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {
        // Fires when a notification is opened.
        @Override
        public void notificationOpened(OSNotificationOpenedResult result) {
            // Only a string under "type" that matches one of three commands, ignoring case,
            // triggers an action. For example, "WipeApp" calls wipeData, while "promo" or a
            // payload without "type" sets the new-notification flag. If getString throws, the
            // catch sets the flag as well.
            JSONObject additinoalData = result.getNotification().getAdditionalData();
            if (additinoalData != null && additinoalData.has("type")) {
                try {
                    String type = additinoalData.getString("type");
                    if (type.equalsIgnoreCase("lockapp")) {
                        MainApplication.getInstance().lockApp();

                    } else if (type.equalsIgnoreCase("unlockapp")) {
                        MainApplication.getInstance().unlockApp();

                    } else if (type.equalsIgnoreCase("wipeapp")) {
                        MainApplication.getInstance().wipeData();

                    } else {
                        SessionManager.setNewNotificationArrived(true);
                    }
                } catch (Exception e) {
                    SessionManager.setNewNotificationArrived(true);
                    e.printStackTrace();
                }

            } else {
                SessionManager.setNewNotificationArrived(true);
            }
        }
    }

    private class GetForgroundNotificationData implements OneSignal.OSNotificationWillShowInForegroundHandler {


        @Override
        public void notificationWillShowInForeground(OSNotificationReceivedEvent notReceivedEvent) {
            // Routes the same way as the opened handler, except that a notification with no
            // additional data at all sets no flag.
            JSONObject additinoalData = notReceivedEvent.getNotification().getAdditionalData();
            if (additinoalData != null) {
                if (additinoalData.has("type")) {
                    try {
                        String type = additinoalData.getString("type");
                        if (type.equalsIgnoreCase("lockapp")) {
                            MainApplication.getInstance().lockApp();

                        } else if (type.equalsIgnoreCase("unlockapp")) {
                            MainApplication.getInstance().unlockApp();

                        } else if (type.equalsIgnoreCase("wipeapp")) {
                            MainApplication.getInstance().wipeData();

                        } else {
                            SessionManager.setNewNotificationArrived(true);
                        }
                    } catch (Exception e) {
                        SessionManager.setNewNotificationArrived(true);
                        e.printStackTrace();
                    }

                } else {
                    SessionManager.setNewNotificationArrived(true);
                }
            }
        }
    }

    public void lockApp() {
        // The locked state is recorded in the session before SessionManager is asked to lock.
        SessionManager.setAppLocked(true);
        SessionManager.lockApp();
    }

    public void unlockApp() {

    }

    public void wipeData() {
        // Passes the application context, so the wipe does not depend on any activity being alive.
        SessionManager.wipeData(this);
    }

    public void loadImage(String url, ImageView imageView) {
        // Each call replaces imageLoader with a new manager from ImageUtils, so the one built in
        // onCreate is only used until the first load.
        imageLoader = ImageUtils.initImageLoader(this);
        imageLoader.load(url).into(imageView);
    }

    public void loadImage(String url, ImageView imageView, int placeholder) {
        // Stores the placeholder-configured manager in the same field, so a later plain loadImage
        // call rebuilds it without the placeholder.
        imageLoader = ImageUtils.initImageLoader(this, placeholder);
        imageLoader.load(url).into(imageView);
    }

    public void loadImageWithSizeChange(String url, ImageView imageView) {
        imageLoader = ImageUtils.initImageLoader(this);
        // Asks Glide for the image at its original width and a height of 50 pixels.
        imageLoader.load(url).override(Target.SIZE_ORIGINAL, 50).into(imageView);
    }

    public void setFirebaseScreen(Activity activity, String screenName, String screenClass) {
    }
}
