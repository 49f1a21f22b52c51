package com.jalvino.android.bmp;

import com.jalvino.android.bmp.analytics.IAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for MainActivity. It writes the analytics field directly, so that field
 * must stay non-private.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<IAnalytics> analyticsProvider;

  public MainActivity_MembersInjector(Provider<IAnalytics> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<IAnalytics> analyticsProvider) {
    return new MainActivity_MembersInjector(analyticsProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null instance fails at once, instead of leaving analytics unset.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() on each injection. Whether instances are shared depends on how the provider is
    // bound.
    instance.analytics = analyticsProvider.get();
  }
}
