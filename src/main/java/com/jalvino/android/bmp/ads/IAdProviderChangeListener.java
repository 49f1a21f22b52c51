package com.jalvino.android.bmp.ads;

/**
 * Callback that names the provider whose state changed.
 */
public interface IAdProviderChangeListener {
	void onChange(IAdProvider provider);
}
