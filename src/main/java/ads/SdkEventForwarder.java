package ads;

import com.veldarix.android.sdk.ui.messaging.AaSdkEventListener;

/**
 * Relays VeldaRix SDK ad events to the provider through its static dispatcher.
 */
public final class SdkEventForwarder implements AaSdkEventListener {

    public final VeldaRixProvider provider;

    public SdkEventForwarder(VeldaRixProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onNextAdEvent(String zoneId, String event) {
        VeldaRixProvider.dispatchNextAdEvent(provider, zoneId, event);
    }
}
