/*
 * Declares the members-injection entry points of the app's Dagger graph, which draws its bindings
 * from AppModule under the @Singleton scope. Each method takes an object the platform or the app
 * has already built, such as an activity, fragment, adapter, view, service or widget provider, and
 * fills its injected fields; none of them creates the object. Injection follows the declared
 * parameter type, so a subclass needs its own method to get its own fields.
 */
package com.jalvino.android.bmp.di;

import com.jalvino.android.bmp.MainActivity;
import com.jalvino.android.bmp.di.modules.AppModule;
import com.jalvino.android.bmp.fragments.SharingFragment;
import com.jalvino.android.bmp.push.BmpNotificationExtenderService;
import com.jalvino.android.bmp.views.IndexScroller;
import com.jalvino.android.bmp.widget.DataProvider;

import javax.inject.Singleton;

import app.account.AccountFragment;
import app.account.InAppFragment;
import app.account.ListFragment;
import app.account.ListNameFragment;
import app.account.ProductFragment;
import app.account.SettingsFragment;
import app.ads.AdManager;
import dagger.Component;
import ui.productlist.ProductListAdapter;

/**
 * The application graph: one inject method for every class that calls inject(this) on it.
 * DaggerAppComponent is its hand-written implementation.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    void inject(MainActivity activity);

    void inject(AdManager adManager);

    void inject(AccountFragment fragment);

    void inject(InAppFragment fragment);

    void inject(ListFragment fragment);

    void inject(ListNameFragment fragment);

    void inject(ProductFragment fragment);

    void inject(SettingsFragment fragment);

    void inject(SharingFragment fragment);

    void inject(ProductListAdapter adapter);

    void inject(IndexScroller view);

    void inject(BmpNotificationExtenderService service);

    void inject(DataProvider provider);
}
