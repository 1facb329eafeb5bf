// Stand-in for the OneSignal push SDK entry point (com.onesignal.OneSignal).
// Own code written from the app's callers (MainApplication, LoginActivity): log level, app id,
// init, unsubscribe setting, the two handlers and sendTag. There is no push service on this
// machine, so deliverPush(...) below is the one place where "the push service" hands a
// notification to the app; tests and runs call it.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OneSignal {
    private static final String TAG = "OneSignal";

    public enum LOG_LEVEL {
        NONE, DEBUG
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public interface OSNotificationWillShowInForegroundHandler {
        void notificationWillShowInForeground(OSNotificationReceivedEvent notificationReceivedEvent);
    }

    private static LOG_LEVEL logLevel = LOG_LEVEL.NONE;
    private static String appId;
    private static Context appContext;
    private static boolean unsubscribeWhenDisabled = true;
    private static OSNotificationOpenedHandler openedHandler;
    private static OSNotificationWillShowInForegroundHandler foregroundHandler;
    private static final Map<String, String> tags = new HashMap<>();

    /**
     * Logcat output at DEBUG shows each call; there are no on-screen alerts, so the visual level
     * is only taken.
     */
    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
        logLevel = logCatLevel;
    }

    public static void setAppId(String newAppId) {
        appId = newAppId;
        log("app id " + newAppId);
    }

    public static void initWithContext(Context context) {
        // OneSignal registers the device with its servers once it has a context and an app id;
        // here the application context is only kept.
        appContext = context.getApplicationContext();
        log("initialised");
    }

    /**
     * With false the device keeps receiving pushes while the user has notifications switched off.
     */
    public static void unsubscribeWhenNotificationsAreDisabled(boolean set) {
        unsubscribeWhenDisabled = set;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static void setNotificationWillShowInForegroundHandler(OSNotificationWillShowInForegroundHandler handler) {
        foregroundHandler = handler;
    }

    /**
     * Tags target pushes at this device; they are kept in memory (see getTags()).
     */
    public static void sendTag(String key, String value) {
        synchronized (tags) {
            tags.put(key, value);
        }
        log("tag " + key + "=" + value);
    }

    /**
     * The tags sent so far (key to value), for tests and runs to read.
     */
    public static Map<String, String> getTags() {
        synchronized (tags) {
            // OneSignal's getTags hands the tags to a callback; this returns a copy at once, so
            // later sendTag calls leave it unchanged.
            return Collections.unmodifiableMap(new HashMap<>(tags));
        }
    }

    /**
     * The push entry of this stand-in: the push service delivers a notification carrying
     * additionalData (may be null) to the app, as a device would. opened=true is the user tapping
     * it (the opened handler runs); opened=false is its arrival while the app is in the foreground
     * (the foreground handler runs). Nothing arrives before initWithContext and setAppId, or while
     * notifications are off if the app chose to unsubscribe then. Call it on the main thread.
     */
    public static void deliverPush(JSONObject additionalData, boolean opened) {
        if (appContext == null || appId == null) {
            log("push dropped: not initialised");
            return;
        }
        if (unsubscribeWhenDisabled && !NotificationManagerCompat.from(appContext).areNotificationsEnabled()) {
            log("push dropped: notifications disabled");
            return;
        }
        OSNotification notification = new OSNotification(additionalData);
        log((opened ? "opened " : "foreground ") + additionalData);
        if (opened) {
            if (openedHandler != null) {
                openedHandler.notificationOpened(new OSNotificationOpenedResult(notification));
            }
        } else if (foregroundHandler != null) {
            // The event has no complete(), so the handler cannot hold back or change the display,
            // and unlike OneSignal nothing is ever shown.
            foregroundHandler.notificationWillShowInForeground(new OSNotificationReceivedEvent(notification));
        }
    }

    private static void log(String message) {
        if (logLevel == LOG_LEVEL.DEBUG) {
            Log.d(TAG, message);
        }
    }
}
