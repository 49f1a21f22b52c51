/*
 * Single app-wide controller built by the static init with the main activity. It starts the stored
 * preferences, database upgrade, logging, crash reporting, networking, ads, sync and user services
 * in a fixed order, and later tears them down in appExit. It listens on the default EventBus for
 * sync events and, together with onPause and onResume, asks the home-screen widget to refresh
 * while the app is not visible. It also builds feedback emails and shows snackbars and an in-app
 * error dialog on the main activity.
 */
package com.jalvino.android.bmp.managers;

import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;

import com.activeandroid.sebbia.ActiveAndroid;
import com.jalvino.android.bmp.MainActivity;
import com.jalvino.android.bmp.ads.AdManager;
import com.jalvino.android.bmp.analytics.IAnalytics;
import com.jalvino.android.bmp.configs.FlavorConfig;
import com.jalvino.android.bmp.db.DB;
import com.jalvino.android.bmp.db.sync.ISyncManager;
import com.jalvino.android.bmp.db.sync.SyncManager;
import com.jalvino.android.bmp.events.NeedSyncPutEvent;
import com.jalvino.android.bmp.events.SyncGetFinishedEvent;
import com.jalvino.android.bmp.inapp.InAppManager;
import com.jalvino.android.bmp.log.LogToFile;
import com.jalvino.android.bmp.log.Logger;
import com.jalvino.android.bmp.net.Connect;
import com.jalvino.android.bmp.push.TokenManager;
import com.jalvino.android.bmp.utils.DaysUtils;
import com.jalvino.android.bmp.widget.WidgetProvider;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;

import io.fabric.sdk.android.Fabric;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppManager {

	/**
	 * Set by the static init; holds the most recently built instance.
	 */
	public static AppManager instance;

	private IAnalytics analytics;
	public ISyncManager syncManager;
	public Context context;
	public MainActivity main;
	public boolean isAlive;

	/**
	 * True between onResume and onPause; widget refreshes from sync events are sent only while
	 * this is false.
	 */
	private boolean appVisibility;
	private Handler waitingExitHandler = new Handler();
	/**
	 * Calls appExit again after the delay, so exit keeps being retried until no put sync is
	 * running.
	 */
	private Runnable waitingExitRunner = new Runnable() {
		@Override
		public void run() {
			appExit();
		}
	};

	/**
	 * Registers with EventBus here, so the instance receives events as soon as it exists; appExit
	 * is where it unregisters.
	 */
	private AppManager(MainActivity main, IAnalytics analytics) {
		this.main = main;
		this.context = this.main.getApplicationContext();
		this.analytics = analytics;
		EventBus.getDefault().register(this);
	}

	/**
	 * True when at least one widget of this app is placed on the home screen.
	 */
	private boolean hasWidget() {
		ComponentName componentName = new ComponentName(context, WidgetProvider.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] ids = appWidgetManager.getAppWidgetIds(componentName);
		return ids.length > 0;
	}

	private void init() {
		// SharedData must be ready first, because the database upgrade and nearly every later step
		// read from it.
		SharedData.init(PreferenceManager.getDefaultSharedPreferences(context));

		// update db if needed
		int dbCurrentVersion = ActiveAndroid.getDatabase().getVersion();
		// Runs the upgrade from the version stored in SharedData to the version the database
		// reports.
		DB.update(SharedData.getDBCurVersion(), dbCurrentVersion);

		AppRes.init(main);

		LogToFile.init(main, "bmp_log.txt", SharedData.getLogToFileEnable());
		Logger.enableLogToFile(SharedData.getLogToFileEnable());

		UniqueManager.init(main, analytics);
		ListsManager.init(main);

		Fabric.with(main, new Crashlytics(), new Answers());
		Crashlytics.setUserName(SharedData.getLogin());

		Connect.init(context);
		AdManager.init();
		// In-app billing is started only when RightsManager says it is needed.
		if (RightsManager.needInApp()) {
			InAppManager.init(context, true);
		}
		TokenManager.init();

		syncManager = new SyncManager(context, analytics, true);

		UserManager.init();

		// Help opens only on the first app launch, that is, when the stored open count is exactly
		// 1.
		if (main != null && SharedData.getOpenAppCount() == 1) {
			main.openHelp();
		}

		String locale = context.getResources().getConfiguration().locale.getLanguage();
		SharedData.setLanguage(locale, analytics);

		// Whole days since the last opening, e.g. day 19000 now and 18997 last gives "3".
		int openedDaysAgo = (int) (DaysUtils.getCurrentDaySinceEpoch() - SharedData.getLastOpenedDay());
		analytics.openApp(String.valueOf(openedDaysAgo), String.valueOf(SharedData.getUsedDay()));

		// Marks the manager ready only after every service above has started.
		isAlive = true;
	}

	public static void init(MainActivity main, IAnalytics analytics) {
		instance = new AppManager(main, analytics);
		instance.init();
	}

	/**
	 * The error text is added to the body only when it is non-null and non-empty. If no app can
	 * handle the mailto intent, a snackbar reports the failure and no feedback event is sent to
	 * analytics.
	 */
	private void sendFeedback(String error) {

		String inAppStatus = (RightsManager.appIsPro()) ? " PRO" : "";
		String appName = AppRes.instance.getAppName();
		String subject = AppRes.instance.getFeedbackSubject() + " " + appName + inAppStatus;

		StringBuilder stringBuilder = new StringBuilder()
				.append("Login: ")
				.append(SharedData.getLogin())
				.append("\nVersion: ")
				.append("3.5.25")
				.append(" (id:")
				.append(context.getPackageName())
				.append(")")
				.append("\nOs version: Android ")
				.append(AppInfo.getOSVersion())
				.append("\nDevice name: ")
				.append(AppInfo.getDeviceName());

		if (error != null && !error.isEmpty()) {
			stringBuilder.append("\nerror: ")
					.append(error);
		}

		stringBuilder.append("\n\n");

		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setType("vnd.android.cursor.dir/email");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppRes.instance.getFeedbackEmail()});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
		intent.setData(Uri.parse("mailto:"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);

			analytics.feedback();
		} catch (ActivityNotFoundException e) {
			showDisplayNotify(AppRes.instance.getNotifFeedbackFail());
		}
	}

	/**
	 * While a put sync runs, the exit is pushed back by 3000 ms. Any earlier pending retry is
	 * removed first, so only one retry is ever queued.
	 */
	public void appExit() {
		if (syncManager != null) {
			Logger.trace("AppManager.appExit() has sync =", syncManager.isPutSyncInProgress());
			if (syncManager.isPutSyncInProgress()) {
				waitingExitHandler.removeCallbacks(waitingExitRunner);
				waitingExitHandler.postDelayed(waitingExitRunner, 3000);
				return;
			}
		}
		EventBus.getDefault().unregister(this);
		Connect.cancelAll();
		AdManager.destroy();
		syncManager.destroy();
		// The network layer stays alive when a widget exists, so the widget can still use it after
		// the app closes.
		if (!hasWidget()) {
			Connect.destroy();
		}
		isAlive = false;
	}

	void goToMarket() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FlavorConfig.getStorePath()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * A pending local change refreshes a visible widget only while the app itself is in the
	 * background.
	 */
	@Subscribe
	public void onEvent(NeedSyncPutEvent needSyncPutEvent) {
		if (!appVisibility && hasWidget()) {
			Intent intent = new Intent(context, WidgetProvider.class);
			intent.setAction("com.jalvino.android.bmp.intent.action.WIDGET_UPDATE");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Same widget refresh as above, here after data has been pulled from the server.
	 */
	@Subscribe
	public void onEvent(SyncGetFinishedEvent syncGetFinishedEvent) {
		if (!appVisibility && hasWidget()) {
			Intent intent = new Intent(context, WidgetProvider.class);
			intent.setAction("com.jalvino.android.bmp.intent.action.WIDGET_UPDATE");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * A session added-products count of -1 means there is no session data, so nothing is sent. The
	 * widget is refreshed on every pause when one exists.
	 */
	public void onPause() {
		appVisibility = false;
		ListsManager.onPause();

		int sessionAddedProducts = SharedData.getSessionAddedProductsCount();
		if (sessionAddedProducts != -1) {
			analytics.sendPrevSession(
					String.valueOf(sessionAddedProducts),
					String.valueOf(SharedData.getSessionPurchasedProductsCount()),
					String.valueOf(SharedData.getSessionDeletedProductsCount()),
					String.valueOf(SharedData.getSessionCreatedListsCount()));
		}

		if (hasWidget()) {
			Intent intent = new Intent(context, WidgetProvider.class);
			intent.setAction("com.jalvino.android.bmp.intent.action.WIDGET_UPDATE");
			context.sendBroadcast(intent);
		}
	}

	public void onResume() {
		appVisibility = true;
		ListsManager.onResume();
		// Starts fresh session counters, which onPause later reports.
		SharedData.resetSessionCounts();
	}

	public void sendFeedback() {
		sendFeedback(null);
	}

	public void showDisplayNotify(final int messId) {
		Snackbar.make(main.getContainer(), messId, Snackbar.LENGTH_LONG).show();
	}

	public void showDisplayNotify(final String mess) {
		Snackbar.make(main.getContainer(), mess, Snackbar.LENGTH_LONG).show();
	}

	/**
	 * Does nothing without a main activity. Any exception while building or showing the dialog is
	 * logged rather than thrown. The neutral button sends feedback that includes the error text.
	 */
	public void showErrorDialog(final String error) {
		if (main == null) {
			return;
		}

		try {
			new AlertDialog.Builder(main).setTitle(AppRes.instance.getInappErrorTitleId())
					.setMessage(AppRes.instance.getInappErrorMsgId())
					.setNeutralButton(AppRes.instance.getInappErrorNtrId(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							analytics.errorSubscribeDialog("support");

							sendFeedback(error);
							dialog.dismiss();
						}
					})
					.setPositiveButton(AppRes.instance.getInappErrorPst(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							analytics.errorSubscribeDialog("try_later");

							dialog.dismiss();
						}
					}).create().show();
		} catch (Exception exception) {
			Logger.traceException("AppManager.showErrorDialog() exception =", exception);
			exception.printStackTrace();
		}
	}
}
