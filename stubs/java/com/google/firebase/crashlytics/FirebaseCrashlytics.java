// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics).
// Own code written from the app's caller (MainApplication): getInstance() and
// setCrashlyticsCollectionEnabled(boolean). No crash reports leave this machine; the stand-in
// only keeps the collection switch.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;
    private boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // The flag is only stored; unlike Crashlytics, no reports are ever collected or sent.
        collectionEnabled = enabled;
    }
}
