// Stand-in for Firebase Crashlytics: the real one sends reports to Google's servers, which this machine lacks.
// Reports go to the app's log through Timber.
package com.google.firebase.crashlytics;

import timber.log.Timber;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Timber.e(throwable);
    }

    public void log(String message) {
        Timber.i(message);
    }
}
