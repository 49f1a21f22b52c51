/*
 * Assigns an Analytics instance to an AccountFragment's public analytics field.
 */
package app.account;

import analytics.Analytics;

public abstract class AccountFragmentInjector {
	public static void injectAnalytics(AccountFragment instance, Analytics entity) {
		instance.analytics = entity;
	}
}
