/*
 * Assigns a MainActivity's analytics and crashReporter fields from two providers, which are held
 * from construction or create. Each injectMembers call first checks the target for null, then asks
 * each provider for one value and writes it, analytics first.
 */
package com.jalvino.android.bmp;

import analytics.Analytics;
import app.core.CrashReporter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for MainActivity. It writes the analytics and crashReporter fields
 * directly, so those fields must stay non-private.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<Analytics> analyticsProvider;

  private final Provider<CrashReporter> crashReporterProvider;

  public MainActivity_MembersInjector(Provider<Analytics> analyticsProvider,
      Provider<CrashReporter> crashReporterProvider) {
    this.analyticsProvider = analyticsProvider;
    this.crashReporterProvider = crashReporterProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<Analytics> analyticsProvider,
      Provider<CrashReporter> crashReporterProvider) {
    return new MainActivity_MembersInjector(analyticsProvider, crashReporterProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null target throws before either provider is asked, so no field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Provider.get runs on every call, so the provider decides whether activities share one
    // instance.
    instance.analytics = analyticsProvider.get();
    instance.crashReporter = crashReporterProvider.get();
  }
}
