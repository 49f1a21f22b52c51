/*
 * Dagger members injector that fills AccountFragment's analytics field from an IAnalytics
 * provider. The constructor and create only store the provider. injectMembers needs a non-null
 * fragment and asks the provider on every call.
 */
package com.jalvino.android.bmp.fragments;

import com.jalvino.android.bmp.analytics.IAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountFragment_MembersInjector implements MembersInjector<AccountFragment> {
  private final Provider<IAnalytics> analyticsProvider;

  public AccountFragment_MembersInjector(Provider<IAnalytics> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(AccountFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.analytics = analyticsProvider.get();
  }

  public static MembersInjector<AccountFragment> create(Provider<IAnalytics> analyticsProvider) {
    return new AccountFragment_MembersInjector(analyticsProvider);
  }
}
