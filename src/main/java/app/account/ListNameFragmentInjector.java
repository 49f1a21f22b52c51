/*
 * Sets the analytics field that ListNameFragment uses when a rename is saved.
 */
package app.account;

import analytics.Analytics;

public abstract class ListNameFragmentInjector {
    public static void injectAnalytics(ListNameFragment fragment, Analytics analytics) {
        fragment.analytics = analytics;
    }
}
