/* Stand-in for the Flurry analytics SDK's event call (FlurryAgent.logEvent), which the app reaches
 * as tracking.EventTracker and no registry serves. It accepts every event and reports nothing. */
package tracking;

import java.util.Map;

public final class EventTracker {

    private EventTracker() {
    }

    public static void logEvent(String eventName, Map<String, String> params) {
    }
}
