/*
 * Wraps a single Analytics provider and, on each injectMembers call, assigns a freshly obtained
 * value to the scroller's listener field; create and the constructor build equivalent injectors.
 */
package com.jalvino.android.bmp.views;

import analytics.Analytics;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the analytics listener of IndexScroller from the provider each time members are injected.
 */
public final class IndexScroller_MembersInjector
        implements MembersInjector<IndexScroller> {
    private final Provider<Analytics> analyticsProvider;

    public IndexScroller_MembersInjector(
            Provider<Analytics> analyticsProvider) {

        this.analyticsProvider = analyticsProvider;
    }

    public static MembersInjector<IndexScroller> create(
            Provider<Analytics> analyticsProvider) {
        return new IndexScroller_MembersInjector(analyticsProvider);
    }

    @Override
    public void injectMembers(IndexScroller instance) {
        // A null scroller is rejected with an exception before the provider is asked for anything.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        instance.listener = analyticsProvider.get();
    }
}
