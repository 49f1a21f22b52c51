/* Stand-in for the Google Mobile Ads SDK's AdListener (AdMob), which no registry serves. The stand-in
 * AdView loads no ad, so these callbacks are never called. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
