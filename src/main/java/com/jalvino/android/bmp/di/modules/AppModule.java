/*
 * Supplies the bindings the app graph draws from, all built around the context passed in once at
 * construction. Analytics and the crash reporter are @Singleton, so the component keeps one of
 * each; the context and currency-manager methods are unscoped, and provideICurrencyManager returns
 * a new CurrencyManager every time it is called.
 */
package com.jalvino.android.bmp.di.modules;

import android.content.Context;

import com.jalvino.android.bmp.R;
import com.jalvino.android.bmp.managers.CurrencyManager;
import com.jalvino.android.bmp.managers.ICurrencyManager;

import javax.inject.Singleton;

import analytics.Analytics;
import analytics.GoogleAnalyticsTracker;
import app.core.CrashReporter;
import app.core.CrashlyticsReporter;
import dagger.Module;
import dagger.Provides;

/**
 * Provides what the app injects: the application context, the one analytics tracker, the crash
 * reporter and the currency rates.
 */
@Module
public class AppModule {

    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    @Provides
    Context provideContext() {
        return context;
    }

    @Provides
    @Singleton
    Analytics provideIAnalytics() {
        return new GoogleAnalyticsTracker(context, R.xml.global_tracker);
    }

    @Provides
    @Singleton
    CrashReporter provideCrashReporter() {
        return new CrashlyticsReporter();
    }

    @Provides
    ICurrencyManager provideICurrencyManager() {
        return new CurrencyManager();
    }
}
