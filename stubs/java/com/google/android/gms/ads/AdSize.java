/* Stand-in for the Google Mobile Ads SDK's AdSize (AdMob), which no registry serves. */
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * A banner as wide as the screen, with a height that depends on the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
