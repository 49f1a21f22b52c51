/*
 * Base class that holds each ad provider's name, context, click listener and status, which starts
 * as Loading. Subclasses change the status from their SDK callbacks and call notifyAboutUpdate,
 * which posts an AdProviderEvent on the default EventBus. destroy clears the listener and context,
 * so the subclasses shown call it last in their own destroy.
 */
package com.jalvino.android.bmp.ads.providers;

import android.content.Context;

import com.jalvino.android.bmp.ads.IAdProvider;
import com.jalvino.android.bmp.ads.IAdViewListener;
import com.jalvino.android.bmp.events.AdProviderEvent;

import org.greenrobot.eventbus.EventBus;

abstract class BaseProvider implements IAdProvider {
	protected String name;
	protected Context context;
	/**
	 * Package-visible so that subclass callbacks can forward clicks; it stays null until
	 * setOnAdViewListener is called.
	 */
	IAdViewListener clickListener;
	protected Status status = Status.Loading;

	BaseProvider(Context context, String name) {
		this.name = name;
		this.context = context;
	}

	@Override
	public void destroy() {
		clickListener = null;
		context = null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Status getStatus() {
		return status;
	}

	/**
	 * The event carries no data, so subscribers must read getStatus from the providers themselves.
	 */
	void notifyAboutUpdate() {
		EventBus.getDefault().post(new AdProviderEvent());
	}

	@Override
	public void setOnAdViewListener(IAdViewListener l) {
		clickListener = l;
	}


}
