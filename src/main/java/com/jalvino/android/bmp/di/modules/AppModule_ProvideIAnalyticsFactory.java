/*
 * Dagger factory that supplies Analytics from AppModule.provideIAnalytics. create wraps a module
 * in a new factory, and each get call asks the module again and rejects a null result.
 */
package com.jalvino.android.bmp.di.modules;

import analytics.Analytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideIAnalyticsFactory implements Factory<Analytics> {
  private final AppModule module;

  public AppModule_ProvideIAnalyticsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Analytics get() {
    return Preconditions.checkNotNull(
        module.provideIAnalytics(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Analytics> create(AppModule module) {
    return new AppModule_ProvideIAnalyticsFactory(module);
  }
}
