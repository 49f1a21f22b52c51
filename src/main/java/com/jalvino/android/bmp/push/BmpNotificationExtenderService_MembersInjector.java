/*
 * Supplies a BmpNotificationExtenderService with its two collaborators by pulling one fresh value
 * from each provider and assigning it straight to the service's fields. The static create factory
 * and the constructor build the same injector, and injectMembers runs on an already constructed
 * instance.
 */
package com.jalvino.android.bmp.push;

import analytics.Analytics;
import app.core.CrashReporter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the tracker and statusManager fields of BmpNotificationExtenderService from the given
 * providers.
 */
public final class BmpNotificationExtenderService_MembersInjector
        implements MembersInjector<BmpNotificationExtenderService> {
    private final Provider<Analytics> analyticsProvider;
    private final Provider<CrashReporter> statusManagerProvider;

    public BmpNotificationExtenderService_MembersInjector(
            Provider<Analytics> analyticsProvider, Provider<CrashReporter> statusManagerProvider) {

        this.analyticsProvider = analyticsProvider;
        this.statusManagerProvider = statusManagerProvider;
    }

    public static MembersInjector<BmpNotificationExtenderService> create(
            Provider<Analytics> analyticsProvider, Provider<CrashReporter> statusManagerProvider) {
        return new BmpNotificationExtenderService_MembersInjector(analyticsProvider, statusManagerProvider);
    }

    @Override
    public void injectMembers(BmpNotificationExtenderService instance) {
        // A null target fails fast with an exception before either provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        instance.tracker = analyticsProvider.get();
        instance.statusManager = statusManagerProvider.get();
    }
}
