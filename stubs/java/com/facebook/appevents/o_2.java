/* Stand-in for the Facebook SDK's AppEventsLogger, which no registry serves. o_2, e and c are the
 * obfuscated names the app uses for AppEventsLogger, newLogger and logEvent. It reports nothing. */
package com.facebook.appevents;

import android.content.Context;

public class o_2 {

    private o_2() {
    }

    /**
     * A logger for the given context (newLogger).
     */
    public static o_2 e(Context context) {
        return new o_2();
    }

    /**
     * Logs an app event by name (logEvent).
     */
    public void c(String eventName) {
    }
}
