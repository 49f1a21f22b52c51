/* Stand-in for the VeldaRix ads SDK's AaZoneView, which no registry serves. It is an empty view:
 * the stand-in SDK serves no ad, so the zone shows nothing and delivers no content. */
package com.veldarix.android.sdk.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.veldarix.android.sdk.ui.messaging.AdContentListener;

public class AaZoneView extends FrameLayout {

    public AaZoneView(Context context) {
        super(context);
    }

    /**
     * Binds the view to an ad zone.
     */
    public void init(String zoneId) {
    }

    /**
     * Starts showing the zone's ads; content the user adds goes to the listener.
     */
    public void onStart(AdContentListener listener) {
    }

    public void onStop(AdContentListener listener) {
    }
}
