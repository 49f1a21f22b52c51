/* Stand-in for the OneSignal SDK (OneSignal 3 API), which no registry serves. No push service is
 * reached here; the device gets a user id and a registration id made up once per process. */
package com.onesignal;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class OneSignal {

    private static final String USER_ID = UUID.randomUUID().toString();
    private static final String REGISTRATION_ID = UUID.randomUUID().toString();

    private OneSignal() {
    }

    /**
     * Hands the OneSignal user id and the push registration id to the handler once the device is
     * registered: later, on the main thread, as with the SDK.
     */
    public static void idsAvailable(final IdsAvailableHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(USER_ID, REGISTRATION_ID);
            }
        });
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }
}
