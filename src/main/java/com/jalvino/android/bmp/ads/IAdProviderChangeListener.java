/*
 * Callback that receives the AdUnit involved in a provider change.
 */
package com.jalvino.android.bmp.ads;

import app.ads.AdUnit;

public interface IAdProviderChangeListener {
	void onChange(AdUnit provider);
}
