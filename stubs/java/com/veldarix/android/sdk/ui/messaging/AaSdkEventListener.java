/* Stand-in for the VeldaRix ads SDK's AaSdkEventListener, which no registry serves. */
package com.veldarix.android.sdk.ui.messaging;

public interface AaSdkEventListener {

    /**
     * An ad event in a zone, for example "click".
     */
    void onNextAdEvent(String zoneId, String event);
}
