package com.jalvino.android.bmp.views;

import com.jalvino.android.bmp.analytics.IAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the analytics field of IndexScroller from the provider each time members are injected.
 */
public final class IndexScroller_MembersInjector
        implements MembersInjector<IndexScroller> {
    private final Provider<IAnalytics> analyticsProvider;

    public IndexScroller_MembersInjector(
            Provider<IAnalytics> analyticsProvider) {

        this.analyticsProvider = analyticsProvider;
    }

    public static MembersInjector<IndexScroller> create(
            Provider<IAnalytics> analyticsProvider) {
        return new IndexScroller_MembersInjector(analyticsProvider);
    }

    @Override
    public void injectMembers(IndexScroller instance) {
        if (instance == null) {
            // A null target fails at once, with a message naming the cause.
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        instance.analytics = analyticsProvider.get();
    }
}
