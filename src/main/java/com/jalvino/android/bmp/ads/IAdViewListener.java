package com.jalvino.android.bmp.ads;

/**
 * The url may be null. VeldaRixProvider passes a JSON item array here.
 */
public interface IAdViewListener {
	void onAdClick(IAdProvider adProvider, String url);
}
