/* Stand-in for the VeldaRix ads SDK, which no registry serves. It has no ad to serve: once started
 * it reports, on the main thread, that there are no ads. */
package com.veldarix.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.veldarix.android.sdk.ui.messaging.AaSdkEventListener;
import com.veldarix.android.sdk.ui.messaging.AaSdkSessionListener;

import java.util.Collections;

public final class VeldaRix {

    public static final VeldaRix INSTANCE = new VeldaRix();

    private AaSdkSessionListener sessionListener;

    private VeldaRix() {
    }

    public VeldaRix withAppId(String appId) {
        return this;
    }

    /**
     * Chooses the SDK's test or production environment.
     */
    public VeldaRix inEnv(boolean environment) {
        return this;
    }

    /**
     * Sets the listener for ad events such as clicks. No ad is shown, so it hears none.
     */
    public VeldaRix setSdkEventListener(AaSdkEventListener listener) {
        return this;
    }

    /**
     * Sets the listener that hears whether there are ads to serve.
     */
    public VeldaRix setSdkSessionListener(AaSdkSessionListener listener) {
        sessionListener = listener;
        return this;
    }

    /**
     * Starts a session. As with the SDK, the answer arrives later on the main thread, and goes to
     * the session listener set at that time.
     */
    public void start(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sessionListener != null) {
                    sessionListener.onHasAdsToServe(false, Collections.<String>emptyList());
                }
            }
        });
    }
}
