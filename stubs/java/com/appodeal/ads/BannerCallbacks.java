/* Stand-in for the Appodeal ads SDK's BannerCallbacks, which no registry serves. The stand-in
 * Appodeal only ever calls onBannerFailedToLoad. */
package com.appodeal.ads;

public interface BannerCallbacks {

    void onBannerClicked();

    void onBannerExpired();

    void onBannerFailedToLoad();

    /**
     * The height is in dp.
     */
    void onBannerLoaded(int height, boolean isPrecache);

    void onBannerShowFailed();

    void onBannerShown();
}
