/*
 * Dagger factory for ICurrencyManager. create builds one around an AppModule, and get forwards
 * every request to module.provideICurrencyManager, throwing with the shown message if that method
 * returns null.
 */
package com.jalvino.android.bmp.di.modules;

import com.jalvino.android.bmp.managers.ICurrencyManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideICurrencyManagerFactory implements Factory<ICurrencyManager> {
  private final AppModule module;

  public AppModule_ProvideICurrencyManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ICurrencyManager get() {
    return Preconditions.checkNotNull(
        module.provideICurrencyManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ICurrencyManager> create(AppModule module) {
    return new AppModule_ProvideICurrencyManagerFactory(module);
  }
}
