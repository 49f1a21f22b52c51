/* Stand-in for the OneSignal SDK's notification-received event, which no registry serves. Y0_2 is
 * the obfuscated name the app uses. */
package com.onesignal;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class Y0_2 {

    private final Context context;
    private final NotificationCompat.Builder notification;

    Y0_2(Context context, NotificationCompat.Builder notification) {
        this.context = context;
        this.notification = notification;
    }

    /**
     * Completes the event with the notification to show; null shows none.
     */
    public void b(Object notification) {
        if (notification != null) {
            NotificationManagerCompat.from(context).notify(1, this.notification.build());
        }
    }
}
