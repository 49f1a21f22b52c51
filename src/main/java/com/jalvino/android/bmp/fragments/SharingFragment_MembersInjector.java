/*
 * Dagger members injector for SharingFragment: injectMembers rejects a null instance, then assigns
 * the analytics field from the provider, calling get on each injection.
 */
package com.jalvino.android.bmp.fragments;

import analytics.Analytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharingFragment_MembersInjector implements MembersInjector<SharingFragment>{
	private final Provider<Analytics> analyticsProvider;

	public SharingFragment_MembersInjector(Provider<Analytics> analyticsProvider) {  
		this.analyticsProvider = analyticsProvider;
	}

	public static MembersInjector<SharingFragment> create(Provider<Analytics> analyticsProvider) {  
		return new SharingFragment_MembersInjector(analyticsProvider);
	}

	@Override
	public void injectMembers(SharingFragment instance) {  
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		instance.analytics = analyticsProvider.get();
	}

}
