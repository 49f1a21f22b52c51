/* Stand-in for the Appodeal ads SDK, which no registry serves. It has no ad to serve: a banner
 * requested by initialize is answered, on the main thread, with onBannerFailedToLoad. */
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Appodeal {

    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;

    private static BannerCallbacks bannerCallbacks;

    private Appodeal() {
    }

    /**
     * Sets the id of the banner view in the app's layout that banners are shown in.
     */
    public static void setBannerViewId(int viewId) {
    }

    public static void set728x90Banners(boolean enabled) {
    }

    /**
     * Starts loading the given ad types. As with the SDK, the result arrives later on the main
     * thread, so callbacks set right after this call receive it.
     */
    public static void initialize(Activity activity, String appKey, int adTypes) {
        if ((adTypes & BANNER) != 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (bannerCallbacks != null) {
                        bannerCallbacks.onBannerFailedToLoad();
                    }
                }
            });
        }
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    /**
     * Hides the ads of the given types. None is ever shown.
     */
    public static void hide(Activity activity, int adTypes) {
    }
}
