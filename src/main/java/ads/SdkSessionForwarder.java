/*
 * Session listener that passes each ads-available report and its ad list to
 * VeldaRixProvider.dispatchHasAds for the bound provider.
 */
package ads;

import com.veldarix.android.sdk.ui.messaging.AaSdkSessionListener;

import java.util.List;

public final class SdkSessionForwarder implements AaSdkSessionListener {

    public final VeldaRixProvider provider;

    public SdkSessionForwarder(VeldaRixProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onHasAdsToServe(boolean hasAds, List ads) {
        VeldaRixProvider.dispatchHasAds(provider, hasAds, ads);
    }
}
