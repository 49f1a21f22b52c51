/*
 * Assigns the adapter's public analytics and errorReporter fields from outside the adapter, which
 * never sets them itself.
 */
package ui.productlist;

import analytics.Analytics;

import app.core.CrashReporter;

public abstract class ProductListAdapterBinder {

	public static void injectAnalytics(ProductListAdapter adapter, Analytics analytics) {
		adapter.analytics = analytics;
	}

	public static void injectErrorReporter(ProductListAdapter adapter, CrashReporter errorReporter) {
		adapter.errorReporter = errorReporter;
	}
}
