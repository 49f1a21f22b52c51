/*
 * Runs one-time setup when the application is created: debug logging off, the startup initializer,
 * analytics, shared preferences, the Dagger component and a push-notification handler. The order
 * in onCreate matters: SharedData is initialized from the default preferences before its device id
 * is read to set the analytics user id. The built component is kept in the static appComponent so
 * other code can reach it after onCreate has run.
 */
package com.jalvino.android.bmp;

import analytics.Analytics;

import components.ComponentInitializer;

import config.AppConfig;

import app.core.SharedData;

import com.jalvino.android.bmp.di.AppComponent;
import com.jalvino.android.bmp.di.DaggerAppComponent;

import com.jalvino.android.bmp.log.Logger;

import com.jalvino.android.bmp.di.modules.AppModule;

import android.preference.PreferenceManager;

import com.activeandroid.sebbia.app.Application;
import com.onesignal.C1;
import com.onesignal.Y0_2;

import startup.AppInitializer;

public class App extends Application {

    public static AppComponent appComponent;

    public void onCreate() {
        Logger.setDebugMode(false);
        Logger.d("App.onCreate() flavor =", "google");
        super.onCreate();

        AppInitializer.init(this);

        new Analytics.Builder()
                .setLogEnabled(false)
                .build(this, AppConfig.getAnalyticsKey());

        SharedData.init(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        Analytics.setUserId(SharedData.getDeviceId());

        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(getApplicationContext()))
                .build();
        ComponentInitializer.init(getApplicationContext());
        C1.setNotificationWillShowInForegroundHandler(new NotificationOpenHandler(this));
    }

    private static class NotificationOpenHandler
            implements C1.x_2 {

        final App app;

        NotificationOpenHandler(App app) {
            this.app = app;
        }

        @Override
        public void a(Y0_2 result) {
            result.b(null);
        }
    }
}
