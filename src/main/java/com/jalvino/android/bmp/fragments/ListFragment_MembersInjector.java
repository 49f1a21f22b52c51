/*
 * Sets ListFragment.analytics from the IAnalytics provider it was built with, calling get() once
 * for each injection. The static create method builds an injector from that provider. A null
 * target is rejected before any field is written.
 */
package com.jalvino.android.bmp.fragments;

import com.jalvino.android.bmp.analytics.IAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ListFragment_MembersInjector implements MembersInjector<ListFragment> {
  private final Provider<IAnalytics> analyticsProvider;

  public ListFragment_MembersInjector(Provider<IAnalytics> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<ListFragment> create(Provider<IAnalytics> analyticsProvider) {
    return new ListFragment_MembersInjector(analyticsProvider);
  }

  @Override
  public void injectMembers(ListFragment instance) {
    // Fails fast with a message instead of throwing an NPE on the field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.analytics = analyticsProvider.get();
  }
}
