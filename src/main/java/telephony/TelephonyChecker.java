/*
 * Reports whether the device declares the telephony feature, using the application context kept at
 * construction rather than the caller's context.
 */
package telephony;

import android.content.Context;
import android.content.pm.PackageManager;

public class TelephonyChecker {

    private final Context appContext;

    public TelephonyChecker(Context context) {
        appContext = context.getApplicationContext();
    }

    public boolean hasTelephony() {
        return appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
