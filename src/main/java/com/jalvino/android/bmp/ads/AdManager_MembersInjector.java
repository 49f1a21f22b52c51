/*
 * Dagger members injector that sets an AdManager's context field. Each injectMembers call reads a
 * fresh Context from the stored provider.
 */
package com.jalvino.android.bmp.ads;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdManager_MembersInjector implements MembersInjector<AdManager> {
	private final Provider<Context> contextProvider;

	public AdManager_MembersInjector(Provider<Context> contextProvider) {
		this.contextProvider = contextProvider;
	}

	public static MembersInjector<AdManager> create(Provider<Context> contextProvider) {
		return new AdManager_MembersInjector(contextProvider);
	}

	/**
	 * A null instance is rejected before the provider is read.
	 */
	public void injectMembers(AdManager instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		} else {
			instance.context = this.contextProvider.get();
		}
	}
}
