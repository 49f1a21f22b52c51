/*
 * Runs the app's lifetime around the main activity: start builds and publishes the manager, and
 * initialize brings up preferences, database, resources, logging, managers, network, ads, billing,
 * sync and users in a fixed order before setting appReady. Pause and resume flip the paused flag,
 * move ListManager on or off the event bus and close or reset session statistics. While paused,
 * bus events broadcast a refresh to placed widgets. exitApp tears everything down, retrying every
 * three seconds while a put sync runs.
 */
package app.core;

import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.activeandroid.sebbia.ActiveAndroid;
import com.jalvino.android.bmp.MainActivity;
import com.jalvino.android.bmp.db.DB;
import com.jalvino.android.bmp.db.sync.ISyncManager;
import com.jalvino.android.bmp.db.sync.SyncManager;
import com.jalvino.android.bmp.push.TokenManager;
import com.jalvino.android.bmp.utils.DaysUtils;
import com.jalvino.android.bmp.widget.WidgetProvider;
import com.google.android.material.snackbar.Snackbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.ads.AdManager;
import analytics.Analytics;
import config.Billing;
import com.jalvino.android.bmp.events.NeedSyncPutEvent;
import com.jalvino.android.bmp.events.SyncGetFinishedEvent;
import com.jalvino.android.bmp.log.LogToFile;
import com.jalvino.android.bmp.log.Logger;
import com.jalvino.android.bmp.managers.UserManager;

import app.api.ApiRequests;
import app.inapp.InAppManager;

public class AppManager {
    /**
     * Holds the manager built by the latest start call.
     */
    public static AppManager instance;
    public MainActivity activity;
    private Analytics analytics;
    public Context appContext;
    /**
     * Becomes true only after initialize's last step and false once exitApp finishes teardown; a
     * deferred exit leaves it true until the put sync ends.
     */
    public boolean appReady;
    private CrashReporter crashReporter;
    /**
     * Drives isForeground and whether bus events refresh the widget; it starts false, so events
     * before the first onPause refresh nothing.
     */
    private boolean paused;
    public ISyncManager syncManager;
    /**
     * Bound to the looper of the thread that constructs the manager, where the delayed exit checks
     * run.
     */
    private Handler handler = new Handler();
    /**
     * Re-enters exitApp, which either finishes teardown or schedules this check again.
     */
    private Runnable exitCheck = new Runnable() {
        @Override
        public void run() {
            AppManager.this.exitApp();
        }
    };

    /**
     * Registers on the default EventBus at once, so both onEvent subscribers are live before
     * initialize runs; exitApp unregisters it.
     */
    private AppManager(MainActivity activity, Analytics analytics, CrashReporter crashReporter) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.analytics = analytics;
        this.crashReporter = crashReporter;
        EventBus.getDefault().register(this);
    }

    /**
     * True when at least one WidgetProvider widget is placed; onPause, both bus handlers and
     * exitApp branch on it.
     */
    private boolean hasWidgetInstances() {
        return AppWidgetManager.getInstance(this.appContext).getAppWidgetIds(new ComponentName(this.appContext, WidgetProvider.class)).length > 0;
    }

    private void initialize() {
        // Preferences come first, since DB.update, the logging mode, the crash user id and the
        // open counts below all read SharedData.
        SharedData.initAsync(PreferenceManager.getDefaultSharedPreferences(this.appContext));
        int version = ActiveAndroid.getDatabase().getVersion();
        // DB.update receives both the stored database version and ActiveAndroid's current one.
        DB.update(SharedData.getDbCurVersion(), version);
        ResourceProvider.init(this.activity);
        LogToFile.init(this.activity, "bmp_log.txt", SharedData.isLogToFileMode());
        Logger.enableLogToFile(SharedData.isLogToFileMode());
        DictionaryManager.create(this.activity, this.analytics);
        ListManager.init(this.activity);
        // Crash reports carry the login as user id only when one is stored.
        if (SharedData.getLogin() != null) {
            this.crashReporter.setUserId(SharedData.getLogin());
        }
        ApiRequests.init(this.appContext);
        AdManager.init();
        AdManager.instance.loadAdInfo();
        // Billing is set up only when RightsManager reports it active; rights load afterwards
        // either way.
        if (RightsManager.isBillingActive()) {
            InAppManager.init(this.appContext, true);
        }
        RightsManager.loadRights();
        TokenManager.init();
        this.syncManager = new SyncManager(this.appContext, this.analytics, this.crashReporter, true);
        UserManager.init();
        // Help opens only on the first counted open, and only when an activity is present.
        if (this.activity != null && SharedData.getOpenAppCount() == 1) {
            this.activity.openHelp();
        }
        SharedData.setLanguage(this.appContext.getResources().getConfiguration().locale.getLanguage(), this.analytics);
        // Whole days since the day stored by the last onPause: a current day of 105 and a stored
        // 100 log "5", with the used-day count alongside.
        int daysSinceLastOpen = (int) (DaysUtils.getCurrentDay() - SharedData.getLastOpenedDay());
        this.analytics.logAppOpen(String.valueOf(daysSinceLastOpen), String.valueOf(SharedData.getUsedDay()));
        // Set last, so appReady stays false if any earlier step throws.
        this.appReady = true;
    }

    public static void start(MainActivity activity, Analytics analytics, CrashReporter crashReporter) {
        AppManager appManager = new AppManager(activity, analytics, crashReporter);
        // The instance is published before initialize, because steps such as
        // ResourceProvider.getDefaultUniques read AppManager.instance.appContext.
        instance = appManager;
        appManager.initialize();
    }

    public void exitApp() {
        ISyncManager manager = this.syncManager;
        if (manager != null) {
            Logger.d("AppManager.appExit() has sync =", manager.isPutSyncInProgress());
            // Wait for a running upload to finish before shutting down
            if (this.syncManager.isPutSyncInProgress()) {
                // Removing before posting keeps one pending check, so repeated exitApp calls
                // during a sync do not stack retries; the check reruns every 3000 ms until no put
                // sync is in progress.
                this.handler.removeCallbacks(this.exitCheck);
                this.handler.postDelayed(this.exitCheck, 3000L);
                return;
            }
        }
        // Teardown releases the bus registration, pending API requests, ads and the sync manager.
        EventBus.getDefault().unregister(this);
        ApiRequests.cancelAllRequests();
        AdManager.destroy();
        this.syncManager.destroy();
        // The request queue keeps running while any widget is placed and stops only when none is.
        if (!hasWidgetInstances()) {
            ApiRequests.stopQueue();
        }
        this.appReady = false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context rather than from an activity.
     */
    public void openWebsite() {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(Billing.getWebsiteUrl()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.appContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app store is installed; the rate prompt just closes.
        }
    }

    /**
     * The bus registration of ListManager is the inverse of the app's state. It is registered
     * while the app is paused and unregistered on resume. The session that ends here is reported,
     * and today is stored as the last day the app was open.
     */
    public void onPause() {
        this.paused = true;
        ListManager.registerBus();
        // A count of -1 skips the report; otherwise all four session counters are logged as
        // strings.
        int addedCount = SharedData.getSessionAddedProductsCount();
        if (addedCount != -1) {
            this.analytics.logSessionStats(String.valueOf(addedCount), String.valueOf(SharedData.getSessionPurchasedProductsCount()), String.valueOf(SharedData.getSessionDeletedProductsCount()), String.valueOf(SharedData.getSessionCreatedListsCount()));
        }
        // The widget is refreshed on every pause: from now on it shows the data instead of the
        // app.
        if (hasWidgetInstances()) {
            Intent intent = new Intent(this.appContext, WidgetProvider.class);
            intent.setAction("com.jalvino.android.bmp.intent.action.WIDGET_UPDATE");
            this.appContext.sendBroadcast(intent);
        }
        // Read by initialize on the next start to compute the days since the last open.
        SharedData.setLastOpenedDay(DaysUtils.getCurrentDay());
    }

    /**
     * Mirrors onPause: ListManager leaves the bus while the app is visible, and the counters
     * restart so the next onPause reports only this session.
     */
    public void onResume() {
        this.paused = false;
        ListManager.unregisterBus();
        SharedData.resetSessionCounters();
    }

    public boolean isForeground() {
        return !this.paused;
    }

    public void sendFeedback() {
        // Passing null leaves out the error line of the feedback body.
        sendFeedbackEmail(null);
    }

    /**
     * Does nothing without an activity. The support button forwards message into the feedback
     * email, and the later button only logs and closes.
     */
    public void showErrorDialog(final String message) {
        MainActivity mainActivity = this.activity;
        if (mainActivity == null) {
            return;
        }
        // Any exception while building or showing the dialog is logged and printed rather than
        // thrown.
        try {
            // The title, message and button texts come as resource ids from ResourceProvider,
            // which the builder resolves.
            new AlertDialog.Builder(mainActivity).setTitle(ResourceProvider.instance.getErrorTitleRes()).setMessage(ResourceProvider.instance.getErrorMessageRes()).setNeutralButton(ResourceProvider.instance.getSupportButtonRes(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppManager.this.analytics.logErrorDialogAction("support");
                    AppManager.this.sendFeedbackEmail(message);
                    dialog.dismiss();
                }
            }).setPositiveButton(ResourceProvider.instance.getLaterButtonRes(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppManager.this.analytics.logErrorDialogAction("try_later");
                    dialog.dismiss();
                }
            }).create().show();
        } catch (Exception e) {
            Logger.e("AppManager.showErrorDialog() exception =", e);
            e.printStackTrace();
        }
    }

    public void showSnackbar(int message) {
        // Anchored to the activity's fragment container, so activity must be set here;
        // showErrorDialog, by contrast, checks it.
        Snackbar.make(this.activity.getFragmentContainer(), message, Snackbar.LENGTH_LONG).show();
    }

    @Subscribe
    public void onEvent(NeedSyncPutEvent dataChangedEvent) {
        // Refreshes the widget only while paused, when the widget shows the data instead of the
        // app, and only when at least one widget instance exists.
        if (this.paused && hasWidgetInstances()) {
            Intent intent = new Intent(this.appContext, WidgetProvider.class);
            intent.setAction("com.jalvino.android.bmp.intent.action.WIDGET_UPDATE");
            this.appContext.sendBroadcast(intent);
        }
    }

    @Subscribe
    public void onEvent(SyncGetFinishedEvent logoutEvent) {
        // Same refresh rule as the NeedSyncPutEvent handler, applied when a SyncGetFinishedEvent
        // arrives.
        if (this.paused && hasWidgetInstances()) {
            Intent intent = new Intent(this.appContext, WidgetProvider.class);
            intent.setAction("com.jalvino.android.bmp.intent.action.WIDGET_UPDATE");
            this.appContext.sendBroadcast(intent);
        }
    }

    /**
     * Builds a support email prefilled with login, version, package id, OS version and device
     * name; a non-empty error adds one more line.
     */
    private void sendFeedbackEmail(String error) {
        // Subject is the support subject, a space, the app name, then " PRO" for premium users:
        // subject S and name A give "S A PRO".
        String subject = ResourceProvider.instance.getSupportSubject() + " " + ResourceProvider.instance.getAppName() + (RightsManager.isPremium() ? " PRO" : "");
        StringBuilder sb = new StringBuilder();
        sb.append("Login: ");
        sb.append(SharedData.getLogin());
        sb.append("\nVersion: ");
        sb.append("3.5.37");
        sb.append(" (id:");
        sb.append(this.appContext.getPackageName());
        sb.append(")");
        sb.append("\nOs version: Android ");
        sb.append(DeviceInfo.getOsVersion());
        sb.append("\nDevice name: ");
        sb.append(DeviceInfo.getDeviceName());
        if (error != null && !error.isEmpty()) {
            sb.append("\nerror: ");
            sb.append(error);
        }
        sb.append("\n\n");
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setType("vnd.android.cursor.dir/email");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{ResourceProvider.instance.getSupportEmail()});
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", sb.toString());
        // A SENDTO intent with a bare mailto: URI goes only to apps that handle mailto links;
        // recipient, subject and body travel as extras.
        intent.setData(Uri.parse("mailto:"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.appContext.startActivity(intent);
            // Logged only when an app accepted the intent; otherwise the catch shows the email
            // error snackbar.
            this.analytics.logFeedbackOpened();
        } catch (ActivityNotFoundException e) {
            showSnackbarText(ResourceProvider.instance.getEmailErrorMessage());
        }
    }

    public void showSnackbarText(String text) {
        // Same anchor and duration as showSnackbar, but it takes ready text instead of a string
        // id.
        Snackbar.make(this.activity.getFragmentContainer(), text, Snackbar.LENGTH_LONG).show();
    }
}
