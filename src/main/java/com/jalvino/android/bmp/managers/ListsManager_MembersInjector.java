/*
 * Fills a ListsManager's analytics field from a provider. It makes one provider call per
 * injection, so each instance gets whatever the provider returns at that moment.
 */
package com.jalvino.android.bmp.managers;

import com.jalvino.android.bmp.analytics.IAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ListsManager_MembersInjector implements MembersInjector<ListsManager> {

	private final Provider<IAnalytics> analyticsProvider;

	public ListsManager_MembersInjector(Provider<IAnalytics> analyticsProvider) {
		this.analyticsProvider = analyticsProvider;
	}

	public static MembersInjector<ListsManager> create(Provider<IAnalytics> analyticsProvider) {
		return new ListsManager_MembersInjector(analyticsProvider);
	}

	@Override
	public void injectMembers(ListsManager instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		instance.analytics = analyticsProvider.get();
	}
}
