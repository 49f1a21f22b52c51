package com.jalvino.android.bmp.push;

import com.jalvino.android.bmp.analytics.IAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the analytics field of BmpNotificationExtenderService from the given provider.
 */
public final class BmpNotificationExtenderService_MembersInjector
        implements MembersInjector<BmpNotificationExtenderService> {
    private final Provider<IAnalytics> analyticsProvider;

    public BmpNotificationExtenderService_MembersInjector(
            Provider<IAnalytics> analyticsProvider) {

        this.analyticsProvider = analyticsProvider;
    }

    public static MembersInjector<BmpNotificationExtenderService> create(
            Provider<IAnalytics> analyticsProvider) {
        return new BmpNotificationExtenderService_MembersInjector(analyticsProvider);
    }

    @Override
    public void injectMembers(BmpNotificationExtenderService instance) {
        if (instance == null) {
            // A null instance fails here at once instead of later when the field is written.
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        // The provider is asked again on every injection, so each instance gets whatever it
        // returns then.
        instance.analytics = analyticsProvider.get();
    }
}
