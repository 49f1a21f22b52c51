package components;

import android.content.Context;

import app.core.ResourceProvider;

/**
 * Start-up of what the app's components share, run by App once the app graph is built. The widget,
 * the push service and the syncs they start may run in a process where MainActivity never starts,
 * and they read names and texts through ResourceProvider.
 */
public final class ComponentInitializer {

    private ComponentInitializer() {
    }

    /**
     * ResourceProvider over the application's resources; MainActivity's start sets it up again
     * over its own window.
     */
    public static void init(Context context) {
        ResourceProvider.init(context);
    }
}
