/* Stand-in for the Flurry analytics SDK (FlurryAgent: its Builder, setUserId and logEvent), which
 * the app reaches as tracking.EventTracker and no registry serves. It accepts every call and reports
 * nothing. */
package tracking;

import android.content.Context;

import java.util.Map;

public final class EventTracker {

    private EventTracker() {
    }

    public static void logEvent(String eventName, Map<String, String> params) {
    }

    public static void setUserId(String userId) {
    }

    /**
     * Starts the SDK with the app's key.
     */
    public static class Builder {

        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public void build(Context context, String apiKey) {
        }
    }
}
