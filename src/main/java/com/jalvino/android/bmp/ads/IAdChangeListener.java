/*
 * Argument-free callback for signalling that ads have changed.
 */
package com.jalvino.android.bmp.ads;

public interface IAdChangeListener {
	void onChange();
}
