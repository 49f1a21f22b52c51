/* Stand-in for the Google Mobile Ads SDK's AdView (AdMob), which no registry serves. It is an
 * empty view: it has no ad to load, so it shows nothing and each request ends in onAdFailedToLoad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    /**
     * The SDK's error code for a request that got no ad.
     */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Sets the banner size. No ad is loaded, so the view keeps no size of its own.
     */
    public void setAdSize(AdSize adSize) {
    }

    /**
     * Sets the ad unit the banner is requested for. No ad is requested here.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Requests an ad. As with the SDK, the answer arrives later on the main thread: no fill.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL));
                }
            }
        });
    }

    /**
     * Releases the ad. There is none to release.
     */
    public void destroy() {
    }
}
