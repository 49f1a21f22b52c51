/* Stand-in for the OneSignal SDK's notification-received event, which no registry serves. Y0_2 is
 * the obfuscated name the app uses. No push service is reached here, so no event ever arrives. */
package com.onesignal;

public class Y0_2 {

    /**
     * Completes the event with the notification to show; null shows none. There is no pending
     * notification to complete, so nothing happens.
     */
    public void b(Object notification) {
    }
}
