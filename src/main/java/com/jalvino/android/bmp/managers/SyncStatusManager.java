package com.jalvino.android.bmp.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.jalvino.android.bmp.logging.Logger;
import com.jalvino.android.bmp.db.sync.ISyncManager;
import com.jalvino.android.bmp.events.ParsingEvent;
import com.jalvino.android.bmp.events.SessionEndedEvent;
import com.jalvino.android.bmp.events.UpdateStartedEvent;
import com.jalvino.android.bmp.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Maps sync events to indicator states. While an update is pending, it also listens for
 * connectivity to restart sync.
 */
public class SyncStatusManager {

	private Context context;

	public SyncStatusManager(ISyncStatus callback, Context context, boolean visible) {
		super();
		this.callback = callback;
		this.visible = visible;
		this.context = context;
		EventBus.getDefault().o(this);
		// This pushes the initial state at once, so callback must already be usable when passed
		// in.
		applyStatus();
	}

	private static enum InternalStatus {
		UPDATING,
		PARSING
	}

	private ISyncStatus callback;
	private InternalStatus internalStatus = InternalStatus.UPDATING;
	private boolean visible;

	/**
	 * Does nothing when no receiver is registered.
	 */
	private void unregisterReceiver() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Hidden overrides everything. Otherwise internal UPDATING shows CONNECTING and PARSING shows
	 * UPDATING.
	 */
	private void applyStatus() {

		if (!visible) {
			callback.setSyncStatus(ISyncStatus.SyncStatus.INVISIBLE);
		} else {
			switch (internalStatus) {
			case UPDATING:
				callback.setSyncStatus(ISyncStatus.SyncStatus.CONNECTING);
				break;
			case PARSING:
				callback.setSyncStatus(ISyncStatus.SyncStatus.UPDATING);
				break;
			}

		}

	}

	private NetworkReceiver receiver;

	/**
	 * The null check keeps repeated UpdateStartedEvents from registering more than one receiver.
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
		EventBus.getDefault().q(this);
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
	public void onEvent(ParsingEvent e) {
		internalStatus = InternalStatus.PARSING;
		applyStatus();
	}

	@Subscribe
	public void onEvent(SessionEndedEvent e) {
		internalStatus = InternalStatus.UPDATING;
		// A session end hides the indicator but leaves any registered network receiver in place.
		visible = false;
		applyStatus();
	}

	@Subscribe
	public void onEvent(UpdateStartedEvent e) {
		internalStatus = InternalStatus.UPDATING;
		visible = true;
		registerReceiver();
		applyStatus();
	}

	class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.d("NetworkStateReceiver", "Network connectivity change");
			if (intent.getExtras() != null) {
				if (NetworkUtils.isConnected(context)) {

					Notifier notifier = Notifier.instance;
					// Sync runs only while the app is in the foreground. Otherwise the receiver
					// stays registered for the next change.
					if (notifier != null && notifier.isForeground) {
						notifier.syncManager.sync(ISyncManager.Mode.DELAYED, ISyncManager.Method.GET);
						Notifier.instance.syncManager.sync(ISyncManager.Mode.NORMAL, ISyncManager.Method.PUT);
						// One reconnect in the foreground is enough, so the receiver unregisters
						// itself.
						unregisterReceiver();
					}

				}
			}
		}
	}

}
