/* Stand-in for the OneSignal SDK's NotificationExtenderService (OneSignal 3), which no registry
 * serves. OneSignal starts this service for each push it receives. No push service is reached
 * here, so nothing starts it and onNotificationProcessing runs only when code calls it. */
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public abstract class NotificationExtenderService extends Service {

    /**
     * Called for each received push. Returning true means the push is handled and OneSignal
     * shows no notification of its own.
     */
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    /**
     * Shows the notification of the push being processed, with the given overrides applied. The
     * handler that the app set with C1 gets it first, and shows it or not.
     */
    protected final void displayNotification(OverrideSettings overrideSettings) {
        Y0_2 event = new Y0_2(this, overrideSettings.extender.extend(new NotificationCompat.Builder(this, "onesignal")));
        if (C1.getNotificationWillShowInForegroundHandler() != null) {
            C1.getNotificationWillShowInForegroundHandler().a(event);
        } else {
            event.b(overrideSettings);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }
}
