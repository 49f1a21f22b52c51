/*
 * Fills ListFragment's analytics and crash reporter fields; both must be set before the fragment
 * logs events or reports an unknown list.
 */
package app.account;

import app.core.CrashReporter;
import analytics.Analytics;

public abstract class ListFragmentInjector {
    public static void injectAnalytics(ListFragment fragment, Analytics analytics) {
        fragment.analytics = analytics;
    }

    public static void injectErrorReporter(ListFragment fragment, CrashReporter crashReporter) {
        fragment.errorReporter = crashReporter;
    }
}
