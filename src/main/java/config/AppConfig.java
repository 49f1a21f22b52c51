package config;

/**
 * Keys the app starts its SDKs with.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /**
     * The key App passes to the analytics SDK at start.
     */
    public static String getAnalyticsKey() {
        return "YOUR_FLURRY_API_KEY";
    }
}
