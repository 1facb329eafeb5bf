// Stand-in for Google Play services Instance ID (com.google.android.gms.iid.InstanceID).
// Own code written from the app's caller (gcm.MyInstanceIdManager): getInstance(Context) and
// getToken(authorizedEntity, scope, extras). A token is made at random the first time it is asked
// for on this install and kept in the app's preferences, so later calls give the same token.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREFERENCES = "com.google.android.gms.iid.InstanceID";
    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * The token this install holds for the sender (authorizedEntity) and scope; extras are not
     * used.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            String token = preferences.getString(key, null);
            if (token == null) {
                // Play services gets the token from Google's servers and can fail with
                // IOException; this stub makes a random local token and never throws.
                token = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
