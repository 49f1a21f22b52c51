/*
 * Crash-reporting contract; AppManager sets the stored login as user id.
 */
package app.core;

public interface CrashReporter {
    void logException(Throwable throwable);

    void logMessage(String message);

    void setUserId(String userId);
}
