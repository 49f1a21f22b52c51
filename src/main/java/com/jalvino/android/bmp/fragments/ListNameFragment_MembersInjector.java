/*
 * Sets ListNameFragment.analytics from the IAnalytics provider it was built with, fetching a new
 * value through get() for each injection. The static create method builds the injector from that
 * provider. Passing a null fragment throws a NullPointerException before anything is assigned.
 */
package com.jalvino.android.bmp.fragments;

import com.jalvino.android.bmp.analytics.IAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ListNameFragment_MembersInjector implements MembersInjector<ListNameFragment> {
  private final Provider<IAnalytics> analyticsProvider;

  public ListNameFragment_MembersInjector(Provider<IAnalytics> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<ListNameFragment> create(Provider<IAnalytics> analyticsProvider) {
    return new ListNameFragment_MembersInjector(analyticsProvider);
  }

  @Override
  public void injectMembers(ListNameFragment instance) {
    // The explicit check gives a clearer message than the NPE the field write would raise.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.analytics = analyticsProvider.get();
  }
}
