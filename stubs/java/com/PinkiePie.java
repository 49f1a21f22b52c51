/* Stand-in for com.PinkiePie, which no registry serves: the placeholder class that an ad-removal
 * tool puts where an app loaded or showed its ads. Its calls do nothing, so no ad is loaded or
 * shown. */
package com;

public final class PinkiePie {

    private PinkiePie() {
    }

    /**
     * Stands where the Appodeal banner was shown.
     */
    public static void DianePieNull() {
    }
}
