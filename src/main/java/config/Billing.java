package config;

/**
 * The configuration of this build of the app, the Google Play one ("google", as App logs and the
 * X-App-Build header say): its store, whether it sells through Play Billing, its store page, the
 * rate-us card and its banner unit.
 */
public final class Billing {

    private Billing() {
    }

    /**
     * Purchases go through Play Billing in this build. The billing library itself decides whether a
     * purchase can be made.
     */
    public static boolean isAvailable() {
        return true;
    }

    /**
     * The store the build is published in, reported to analytics.
     */
    public static String getTrackingValue() {
        return "google";
    }

    /**
     * The app's page in the store.
     */
    public static String getWebsiteUrl() {
        return "market://details?id=com.example.listapp";
    }

    /**
     * The rate-us card on top of a list is shown in this build.
     */
    public static boolean isRateUsEnabled() {
        return true;
    }

    /**
     * The AdMob banner unit the footer ad loads.
     */
    public static String adUnitId() {
        return "YOUR_ADMOB_BANNER_UNIT_ID";
    }
}
