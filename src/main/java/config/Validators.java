package config;

/**
 * Settings the ad SDKs are started with.
 */
public final class Validators {

    private Validators() {
    }

    /**
     * The VeldaRix environment flag, true as the older provider passed it.
     */
    public static final boolean environment = true;
}
