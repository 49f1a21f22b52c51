/* Stand-in for the OneSignal SDK's main class, which no registry serves. C1 is the obfuscated name
 * under which the app reaches it: the handler interface x_2 and the call that sets it. */
package com.onesignal;

public final class C1 {

    private static x_2 foregroundHandler;

    private C1() {
    }

    /**
     * Sets the handler that each notification goes to before it is shown while the app runs.
     */
    public static void setNotificationWillShowInForegroundHandler(x_2 handler) {
        foregroundHandler = handler;
    }

    static x_2 getNotificationWillShowInForegroundHandler() {
        return foregroundHandler;
    }

    /**
     * Handler for a notification that arrives while the app is in the foreground. a receives the
     * event, which the handler completes with Y0_2.b.
     */
    public interface x_2 {
        void a(Y0_2 event);
    }
}
