/*
 * Turns sync events from the EventBus into a displayed sync status. A successful fetch shows
 * updating, a finished sync hides it, and a missing connection shows connecting and starts
 * listening for connectivity changes. applyStatus maps visibility and the internal phase to a
 * StatusListener.SyncStatus and pushes it after every change. When the network returns while the
 * app is in the foreground, the receiver starts a GET and a PUT sync and unregisters itself.
 */
package com.jalvino.android.bmp.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.jalvino.android.bmp.log.Logger;
import com.jalvino.android.bmp.db.sync.ISyncManager;
import com.jalvino.android.bmp.events.SyncGetFinishedEvent;
import com.jalvino.android.bmp.events.SyncGetSuccessEvent;
import com.jalvino.android.bmp.events.SyncNoConnectionError;
import com.jalvino.android.bmp.utils.NetworkUtil;

import app.core.AppManager;
import app.core.StatusListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SyncStatusManager {

	private Context context;

	public SyncStatusManager(StatusListener callback, Context context, boolean visible) {
		super();
		this.callback = callback;
		this.visible = visible;
		this.context = context;
		// Field initializers run before this body, so internalStatus is already UPDATING when the
		// first status is reported; callback must be non-null here.
		EventBus.getDefault().register(this);
		applyStatus();
	}

	private static enum InternalStatus {
		UPDATING,
		PARSING
	}

	private StatusListener callback;
	private InternalStatus internalStatus = InternalStatus.UPDATING;
	private boolean visible;

	private void unregisterReceiver() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private void applyStatus() {

		// Visibility wins over phase: UPDATING shows as CONNECTING and PARSING as UPDATING only
		// while visible.
		if (!visible) {
			callback.onStatusChanged(StatusListener.SyncStatus.INVISIBLE);
		} else {
			switch (internalStatus) {
			case UPDATING:
				callback.onStatusChanged(StatusListener.SyncStatus.CONNECTING);
				break;
			case PARSING:
				callback.onStatusChanged(StatusListener.SyncStatus.UPDATING);
				break;
			}

		}

	}

	private NetworkReceiver receiver;

	/**
	 * The null check keeps repeated SyncNoConnectionErrors from registering more than one receiver.
	 */
	private void registerReceiver() {
		if (receiver == null) {
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			receiver = new NetworkReceiver();
			context.registerReceiver(receiver, filter);
		}
	}

	public void destroy() {
		callback = null;
		EventBus.getDefault().unregister(this);
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			context = null;
		}
	}

	public void hide() {
		visible = false;
		unregisterReceiver();
		applyStatus();
	}

	@Subscribe
	public void onEvent(SyncGetSuccessEvent e) {
		internalStatus = InternalStatus.PARSING;
		applyStatus();
	}

	@Subscribe
	public void onEvent(SyncGetFinishedEvent e) {
		// Resets the phase so the next visible showing starts as CONNECTING.
		internalStatus = InternalStatus.UPDATING;
		visible = false;
		applyStatus();
	}

	@Subscribe
	public void onEvent(SyncNoConnectionError e) {
		internalStatus = InternalStatus.UPDATING;
		visible = true;
		registerReceiver();
		applyStatus();
	}

	class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.d("NetworkStateReceiver", "Network connectivity change");
			// Only broadcasts with extras count; if the device is offline or the app is not in the
			// foreground, the receiver stays registered for the next change.
			if (intent.getExtras() != null) {
				if (NetworkUtil.isOnline(context)) {

					AppManager notifier = AppManager.instance;
					if (notifier != null && notifier.isForeground()) {
						notifier.syncManager.sync(ISyncManager.Mode.DELAYED, ISyncManager.Method.GET);
						AppManager.instance.syncManager.sync(ISyncManager.Mode.NORMAL, ISyncManager.Method.PUT);
						unregisterReceiver();
					}

				}
			}
		}
	}

}
