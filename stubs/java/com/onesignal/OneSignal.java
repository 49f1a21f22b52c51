/* Stand-in for the OneSignal SDK (OneSignal 3 API), which no registry serves. No push service is
 * reached here, so the device never registers for pushes. */
package com.onesignal;

public final class OneSignal {

    private OneSignal() {
    }

    /**
     * Hands the OneSignal user id and the push registration id to the handler once the device is
     * registered. The device never registers here, so the handler is never called.
     */
    public static void idsAvailable(IdsAvailableHandler handler) {
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }
}
