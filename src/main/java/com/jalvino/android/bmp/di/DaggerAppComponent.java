/*
 * Builds the graph once from an AppModule and then serves every inject call from the providers and
 * members injectors it set up. initialize wraps the analytics and crash-reporter factories in
 * DoubleCheck, so the first get creates the object and every later get, from any injector, returns
 * that same one for the component's life. The context provider is not scoped and asks the module
 * on each get. Some targets go through a members injector built in initialize, others through a
 * static helper called with a value resolved at that moment. Construction is only through Builder.
 */
package com.jalvino.android.bmp.di;

import android.content.Context;

import com.jalvino.android.bmp.MainActivity;
import com.jalvino.android.bmp.MainActivity_MembersInjector;
import com.jalvino.android.bmp.di.modules.AppModule;
import com.jalvino.android.bmp.di.modules.AppModule_ProvideContextFactory;
import com.jalvino.android.bmp.di.modules.AppModule_ProvideCrashReporterFactory;
import com.jalvino.android.bmp.di.modules.AppModule_ProvideIAnalyticsFactory;
import com.jalvino.android.bmp.fragments.SharingFragment;
import com.jalvino.android.bmp.fragments.SharingFragment_MembersInjector;
import com.jalvino.android.bmp.push.BmpNotificationExtenderService;
import com.jalvino.android.bmp.push.BmpNotificationExtenderService_MembersInjector;
import com.jalvino.android.bmp.views.IndexScroller;
import com.jalvino.android.bmp.views.IndexScroller_MembersInjector;
import com.jalvino.android.bmp.widget.DataProvider;

import javax.inject.Provider;

import analytics.Analytics;
import app.account.AccountFragment;
import app.account.AccountFragmentInjector;
import app.account.InAppFragment;
import app.account.InAppFragmentInjector;
import app.account.ListFragment;
import app.account.ListFragmentInjector;
import app.account.ListNameFragment;
import app.account.ListNameFragmentInjector;
import app.account.ProductFragment;
import app.account.ProductFragmentBinder;
import app.account.SettingsFragment;
import app.account.SettingsFragmentBinder;
import app.ads.AdManager;
import app.ads.AdManagerContextSetter;
import app.core.CrashReporter;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import ui.productlist.ProductListAdapter;
import ui.productlist.ProductListAdapterBinder;

/**
 * AppComponent written in the form Dagger generates, over the project's own factories and members
 * injectors. Analytics and the crash reporter are singletons of the component: every injected
 * class gets the same object.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Unscoped: each get asks the module again, which returns the context it was constructed with.
   */
  private Provider<Context> provideContextProvider;

  /**
   * DoubleCheck-wrapped, so analytics is created on the first get and shared after that.
   */
  private Provider<Analytics> provideIAnalyticsProvider;

  private Provider<CrashReporter> provideCrashReporterProvider;

  /**
   * Members injectors hold the scoped providers rather than their values, so nothing is created
   * until an inject call reaches them.
   */
  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private MembersInjector<SharingFragment> sharingFragmentMembersInjector;

  private MembersInjector<IndexScroller> indexScrollerMembersInjector;

  private MembersInjector<BmpNotificationExtenderService>
      bmpNotificationExtenderServiceMembersInjector;

  private DaggerAppComponent(AppModule appModuleParam) {
    initialize(appModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: the two scoped providers are assigned before the members injectors that capture
   * them, because create receives each field's current value and an unassigned field would hand it
   * null.
   */
  private void initialize(final AppModule appModuleParam) {
    this.provideContextProvider = AppModule_ProvideContextFactory.create(appModuleParam);
    this.provideIAnalyticsProvider =
        DoubleCheck.provider(AppModule_ProvideIAnalyticsFactory.create(appModuleParam));
    this.provideCrashReporterProvider =
        DoubleCheck.provider(AppModule_ProvideCrashReporterFactory.create(appModuleParam));
    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(provideIAnalyticsProvider, provideCrashReporterProvider);
    this.sharingFragmentMembersInjector =
        SharingFragment_MembersInjector.create(provideIAnalyticsProvider);
    this.indexScrollerMembersInjector =
        IndexScroller_MembersInjector.create(provideIAnalyticsProvider);
    this.bmpNotificationExtenderServiceMembersInjector =
        BmpNotificationExtenderService_MembersInjector.create(
            provideIAnalyticsProvider, provideCrashReporterProvider);
  }

  @Override
  public void inject(MainActivity activity) {
    // MainActivity's injector was given both scoped providers and sets its fields from them.
    mainActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(AdManager adManager) {
    // AdManager gets only the context, read from the module at each call.
    AdManagerContextSetter.setManagerContext(adManager, provideContextProvider.get());
  }

  @Override
  public void inject(AccountFragment fragment) {
    AccountFragmentInjector.injectAnalytics(fragment, provideIAnalyticsProvider.get());
  }

  @Override
  public void inject(InAppFragment fragment) {
    InAppFragmentInjector.injectAnalytics(fragment, provideIAnalyticsProvider.get());
  }

  @Override
  public void inject(ListFragment fragment) {
    ListFragmentInjector.injectAnalytics(fragment, provideIAnalyticsProvider.get());
    // ListFragment needs both singletons; the crash reporter goes to its error-reporter setter.
    ListFragmentInjector.injectErrorReporter(fragment, provideCrashReporterProvider.get());
  }

  @Override
  public void inject(ListNameFragment fragment) {
    ListNameFragmentInjector.injectAnalytics(fragment, provideIAnalyticsProvider.get());
  }

  @Override
  public void inject(ProductFragment fragment) {
    // Each call resolves analytics through the scoped provider, so repeated injections of any
    // fragment receive the same tracker.
    ProductFragmentBinder.setPresenter(fragment, provideIAnalyticsProvider.get());
  }

  @Override
  public void inject(SettingsFragment fragment) {
    SettingsFragmentBinder.setPresenter(fragment, provideIAnalyticsProvider.get());
  }

  @Override
  public void inject(SharingFragment fragment) {
    sharingFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ProductListAdapter adapter) {
    ProductListAdapterBinder.injectAnalytics(adapter, provideIAnalyticsProvider.get());
    ProductListAdapterBinder.injectErrorReporter(adapter, provideCrashReporterProvider.get());
  }

  @Override
  public void inject(IndexScroller view) {
    indexScrollerMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(BmpNotificationExtenderService service) {
    bmpNotificationExtenderServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(DataProvider provider) {
    // DataProvider has no members injector of its own, so its one @Inject field is set here.
    provider.database = provideCrashReporterProvider.get();
  }

  /**
   * Collects the one required module; build checks it, so a missing module fails at build time
   * rather than at the first injection.
   */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    public Builder appModule(AppModule appModule) {
      // A null module is rejected here with NullPointerException instead of being stored.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      // Throws IllegalStateException naming AppModule when appModule was never called.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(appModule);
    }
  }
}
