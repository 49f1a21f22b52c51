/*
 * Factory that obtains the crash reporter from AppModule on each get.
 */
package com.jalvino.android.bmp.di.modules;

import app.core.CrashReporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideCrashReporterFactory implements Factory<CrashReporter> {
  private final AppModule module;

  public AppModule_ProvideCrashReporterFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public CrashReporter get() {
    // Every call builds a new reporter; the single shared instance comes from the DoubleCheck
    // wrapper the component puts around this factory.
    return Preconditions.checkNotNull(
        module.provideCrashReporter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CrashReporter> create(AppModule module) {
    return new AppModule_ProvideCrashReporterFactory(module);
  }
}
