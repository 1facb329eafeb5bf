// Stand-in for the OneSignal SDK's opened-notification result (com.onesignal.OSNotificationOpenedResult).
// Own code written from the app's callers: MainApplication reads only getNotification().
package com.onesignal;

/**
 * What the opened handler gets when the user taps a push.
 */
public class OSNotificationOpenedResult {
    private final OSNotification notification;

    OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    /**
     * OneSignal's result also has getAction, which this one lacks.
     */
    public OSNotification getNotification() {
        return notification;
    }
}
