package app.ads;

/**
 * Receives the reporting unit and its string values.
 */
public interface AdLoadListener {
    void onResult(AdUnit unit, String[] values);
}
