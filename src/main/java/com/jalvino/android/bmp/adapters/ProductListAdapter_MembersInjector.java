/*
 * Sets a ProductListAdapter's analytics field from a provider of IAnalytics, which is held from
 * construction or create. Each injectMembers call rejects a null adapter, then writes one value
 * obtained from the provider.
 */
package com.jalvino.android.bmp.adapters;

import com.jalvino.android.bmp.analytics.IAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProductListAdapter_MembersInjector
    implements MembersInjector<ProductListAdapter> {
  private final Provider<IAnalytics> analyticsProvider;

  public ProductListAdapter_MembersInjector(Provider<IAnalytics> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<ProductListAdapter> create(
      Provider<IAnalytics> analyticsProvider) {
    return new ProductListAdapter_MembersInjector(analyticsProvider);
  }

  @Override
  public void injectMembers(ProductListAdapter instance) {
    // A null adapter fails here, before the provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.analytics = analyticsProvider.get();
  }
}
