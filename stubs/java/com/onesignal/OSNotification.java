// Stand-in for the OneSignal SDK's received notification (com.onesignal.OSNotification).
// Own code written from the app's callers: MainApplication reads only getAdditionalData().
package com.onesignal;

import org.json.JSONObject;

/**
 * A push notification as the push service hands it over: the custom key/value data the sender
 * attached (null when the push carries none).
 */
public class OSNotification {
    /**
     * Only the extra data is kept, while OneSignal's notification also gives a title and a body.
     */
    private final JSONObject additionalData;

    OSNotification(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
