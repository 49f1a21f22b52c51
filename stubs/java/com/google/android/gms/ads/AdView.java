/* Stand-in for the Google Mobile Ads SDK's AdView (AdMob), which no registry serves. It is an
 * empty view: no ad is ever loaded into it, so it shows nothing and its listener is never called. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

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

    /**
     * Sets the listener for ad events. No ad is loaded, so no event is ever reported.
     */
    public void setAdListener(AdListener listener) {
    }

    /**
     * Releases the ad. There is none to release.
     */
    public void destroy() {
    }
}
