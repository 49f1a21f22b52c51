/*
 * Sends reports to Firebase Crashlytics through one instance fetched when the reporter is created;
 * logException records the throwable there.
 */
package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsReporter implements CrashReporter {
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    @Override
    public void logException(Throwable throwable) {
        this.crashlytics.recordException(throwable);
    }

    @Override
    public void logMessage(String message) {
        this.crashlytics.e(message);
    }

    @Override
    public void setUserId(String userId) {
        this.crashlytics.g(userId);
    }
}
