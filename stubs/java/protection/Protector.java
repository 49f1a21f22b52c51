/* Stand-in for the app-protection (anti-tamper) SDK that the app reaches as protection.Protector,
 * which no registry serves. It checks nothing. */
package protection;

import android.app.Activity;

public final class Protector {

    private Protector() {
    }

    /**
     * Attaches the protection checks to the activity.
     */
    public static void attach(Activity activity) {
    }
}
