/*
 * Fills ProductFragment's analytics field with the value supplied by the provider given at
 * construction.
 */
package com.jalvino.android.bmp.fragments;

import com.jalvino.android.bmp.analytics.IAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProductFragment_MembersInjector implements MembersInjector<ProductFragment> {
  private final Provider<IAnalytics> analyticsProvider;

  public ProductFragment_MembersInjector(Provider<IAnalytics> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<ProductFragment> create(
      Provider<IAnalytics> analyticsProvider) {
    return new ProductFragment_MembersInjector(analyticsProvider);
  }

  @Override
  public void injectMembers(ProductFragment instance) {
    // A null target is rejected before the provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried on each call, so every injection takes whatever value it returns
    // then.
    instance.analytics = analyticsProvider.get();
  }
}
