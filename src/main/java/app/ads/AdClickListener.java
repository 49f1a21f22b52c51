package app.ads;

/**
 * Receives the unit whose ad was clicked.
 */
public interface AdClickListener {
    void onAdClick(AdUnit unit);
}
