/* Stand-in for the OneSignal SDK's main class, which no registry serves. C1 is the obfuscated name
 * under which the app reaches it; only its handler interface x_2 is used. */
package com.onesignal;

public final class C1 {

    private C1() {
    }

    /**
     * Handler for a notification that arrives while the app is in the foreground. a receives the
     * event, which the handler completes with Y0_2.b.
     */
    public interface x_2 {
        void a(Y0_2 event);
    }
}
