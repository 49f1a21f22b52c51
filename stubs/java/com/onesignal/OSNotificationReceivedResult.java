/* Stand-in for the OneSignal SDK's OSNotificationReceivedResult (OneSignal 3), which no registry
 * serves: the push handed to NotificationExtenderService.onNotificationProcessing. The field name
 * a is the obfuscated one the app reads. */
package com.onesignal;

public class OSNotificationReceivedResult {

    public OSNotificationPayload payload;

    /**
     * True for a push that must not be shown; the app then handles it as a background push.
     */
    public boolean a;
}
