/*
 * Sets the analytics field used by InAppFragment's click and purchase handlers.
 */
package app.account;

import analytics.Analytics;

public abstract class InAppFragmentInjector {
    public static void injectAnalytics(InAppFragment fragment, Analytics analytics) {
        fragment.analytics = analytics;
    }
}
