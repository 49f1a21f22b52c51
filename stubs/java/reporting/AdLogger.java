/* Stand-in for the Flurry analytics SDK's event call (FlurryAgent.logEvent), which the app reaches
 * as reporting.AdLogger and no registry serves. It accepts every event and reports nothing. */
package reporting;

import java.util.Map;

public final class AdLogger {

    private AdLogger() {
    }

    public static void log(String eventName, Map<String, String> params) {
    }
}
