/*
 * Dagger member injector that sets SettingsFragment's analytics field from the supplied provider,
 * through the static create factory or the constructor.
 */
package com.jalvino.android.bmp.fragments;

import com.jalvino.android.bmp.analytics.IAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<IAnalytics> analyticsProvider;

  public SettingsFragment_MembersInjector(Provider<IAnalytics> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<SettingsFragment> create(Provider<IAnalytics> analyticsProvider) {
    return new SettingsFragment_MembersInjector(analyticsProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider for a value; whether that is a new or shared instance depends on
    // the provider's binding.
    instance.analytics = analyticsProvider.get();
  }
}
