/* Stand-in for the Google Mobile Ads SDK's AdListener (AdMob), which no registry serves. The stand-in
 * AdView has no ad, so it calls only onAdFailedToLoad. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
