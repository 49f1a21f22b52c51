package com.jalvino.android.bmp.events;

import android.os.Bundle;

// Событие вызывается, когда нужно открыть список.
public class NeedOpenListEvent {
	/**
	 * Holds the caller's Bundle reference itself, not a copy; null is accepted.
	 */
	public final Bundle bundle;

	public NeedOpenListEvent(Bundle b) {
		bundle = b;
	}
}
