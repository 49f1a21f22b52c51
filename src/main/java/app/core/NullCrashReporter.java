/*
 * A CrashReporter whose three methods all do nothing, so nothing is ever recorded.
 */
package app.core;

public class NullCrashReporter implements CrashReporter {
    @Override
    public void logException(Throwable throwable) {
    }

    @Override
    public void logMessage(String message) {
    }

    @Override
    public void setUserId(String userId) {
    }
}
