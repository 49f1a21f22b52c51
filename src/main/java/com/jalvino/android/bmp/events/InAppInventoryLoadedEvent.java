package com.jalvino.android.bmp.events;

/**
 * Wraps a single int response code fixed when the event is created.
 */
public class InAppInventoryLoadedEvent {

	public final int response;

	public InAppInventoryLoadedEvent(int response) {
		this.response = response;
	}
}
