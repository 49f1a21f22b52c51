/*
 * Fills the analytics and currency-manager fields of an InAppFragment from the two providers given
 * at construction.
 */
package com.jalvino.android.bmp.fragments;

import com.jalvino.android.bmp.analytics.IAnalytics;
import com.jalvino.android.bmp.managers.ICurrencyManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InAppFragment_MembersInjector implements MembersInjector<InAppFragment> {
  private final Provider<IAnalytics> analyticsProvider;
  private final Provider<ICurrencyManager> currencyManagerProvider;

  public InAppFragment_MembersInjector(
      Provider<IAnalytics> analyticsProvider,
      Provider<ICurrencyManager> currencyManagerProvider) {
    this.analyticsProvider = analyticsProvider;
    this.currencyManagerProvider = currencyManagerProvider;
  }

  /**
   * Static factory with the same effect as the constructor.
   */
  public static MembersInjector<InAppFragment> create(
      Provider<IAnalytics> analyticsProvider,
      Provider<ICurrencyManager> currencyManagerProvider) {
    return new InAppFragment_MembersInjector(analyticsProvider, currencyManagerProvider);
  }

  /**
   * A null target is rejected before any field is set. Each call asks both providers again, so
   * whether fragments share an instance depends on the providers.
   */
  @Override
  public void injectMembers(InAppFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.analytics = analyticsProvider.get();
    instance.currencyManager = currencyManagerProvider.get();
  }
}
