/*
 * Handles each incoming OneSignal push: it logs and tracks the push, replaces the icon and title
 * of pushes that are shown, and starts a GET sync. When the app is in the foreground its running
 * sync manager is forced to sync. Otherwise shared preferences and the request queue are set up
 * first and a fresh SyncManager does the fetch. The result is true for background or silent
 * pushes.
 */
package com.jalvino.android.bmp.push;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.jalvino.android.bmp.App;
import com.jalvino.android.bmp.log.Logger;
import com.jalvino.android.bmp.db.sync.ISyncManager;
import com.jalvino.android.bmp.db.sync.SyncManager;
import app.core.SharedData;
import app.core.AppManager;
import app.core.CrashReporter;
import app.api.ApiRequests;
import analytics.Analytics;
import com.jalvino.bmap.R;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

public class BmpNotificationExtenderService extends NotificationExtenderService {

	public Analytics tracker;

	public CrashReporter statusManager;

	public BmpNotificationExtenderService() {
		super();
		// Injection happens here, before onNotificationProcessing reads tracker and statusManager.
		App.appComponent.inject(this);
	}

	@Override
	protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
		Logger.d("[push] BmpNotificationReceivedHandler.notificationReceived() ", notification.payload.a().toString());

		boolean silentPush = notification.payload.additionalData.optBoolean("silent", false);
		// If it's a normal push "silent" mode is not used, but we should
		// customize the status bar appearence
		boolean backgroundNotification = notification.a || silentPush;

		boolean appInFront = AppManager.instance != null && AppManager.instance.isForeground();

		// With no foreground app, prefs and the request queue are initialised here before tracking
		// and sync use them.
		if (!appInFront) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedData.init(prefs);
			ApiRequests.init(getApplicationContext());
		}

		tracker.trackPush(appInFront ? "foreground_app" : "background_app", notification.payload.e);
		if (!backgroundNotification) {
			customizeNotification();
		}

		if (appInFront) {
			AppManager.instance.syncManager.sync(ISyncManager.Mode.FORCED, ISyncManager.Method.GET);
		} else {
			SyncManager sm = new SyncManager(getApplicationContext(), tracker, statusManager, false);
			sm.sync(ISyncManager.Mode.STOP, ISyncManager.Method.GET);
		}
		// Returning true tells OneSignal not to display this push itself.
		return backgroundNotification;
	}

	/**
	 * Sets the app's small icon and its app name as title on the shown notification, then displays
	 * it directly.
	 */
	private void customizeNotification() {
		NotificationExtenderService.OverrideSettings overrideSettings = new NotificationExtenderService.OverrideSettings();

		overrideSettings.extender = new NotificationCompat.Extender() {
			@Override
			public NotificationCompat.Builder extend(NotificationCompat.Builder b) {
				b.setSmallIcon(R.drawable.gcm_icon);
				b.setContentTitle(getString(R.string.app_name));
				return b;
			}
		};

		displayNotification(overrideSettings);

	}
}
