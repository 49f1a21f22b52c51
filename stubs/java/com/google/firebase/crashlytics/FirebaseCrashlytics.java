/* Stand-in for the Firebase Crashlytics SDK, which no registry serves. It accepts every call and
 * reports nothing. e and g are the obfuscated names the app calls for log and setUserId. */
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
    }

    /**
     * Adds a line to the next crash report (log).
     */
    public void e(String message) {
    }

    /**
     * Sets the user id attached to crash reports (setUserId).
     */
    public void g(String userId) {
    }
}
