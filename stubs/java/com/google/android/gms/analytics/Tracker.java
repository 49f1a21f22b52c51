/* Stand-in for the Google Analytics SDK's Tracker (GA v4), which no registry serves. It accepts
 * every call and sends no hit. */
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /**
     * Sets a field sent with every later hit, for example "&uid".
     */
    public void set(String key, String value) {
    }

    public void send(Map<String, String> hit) {
    }
}
