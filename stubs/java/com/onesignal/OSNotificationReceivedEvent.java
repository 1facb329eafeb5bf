// Stand-in for the OneSignal SDK's foreground-notification event (com.onesignal.OSNotificationReceivedEvent).
// Own code written from the app's callers: MainApplication reads only getNotification().
package com.onesignal;

/**
 * What the foreground handler gets when a push arrives while the app is open.
 */
public class OSNotificationReceivedEvent {
    /**
     * OneSignal's complete(notification), which decides whether the push is shown, is not here.
     */
    private final OSNotification notification;

    OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
