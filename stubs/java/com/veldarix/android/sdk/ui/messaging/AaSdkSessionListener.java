/* Stand-in for the VeldaRix ads SDK's AaSdkSessionListener, which no registry serves. */
package com.veldarix.android.sdk.ui.messaging;

import java.util.List;

public interface AaSdkSessionListener {

    /**
     * Whether the SDK has ads to serve, with the ids of the zones that have them.
     */
    void onHasAdsToServe(boolean hasAds, List<String> zoneIds);
}
