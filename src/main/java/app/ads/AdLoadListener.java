/*
 * Callback that receives a loaded ad unit with a string array.
 */
package app.ads;

public interface AdLoadListener {
    void onAdLoaded(AdUnit unit, String[] values);
}
