package app.ads;

import android.view.View;

import E2.d_2;
import app.ads.AdManager.AdPlacement;

/**
 * One ad provider, possibly serving several placements. Its status drives fallback: when any unit
 * is Empty, its campaign yields to the next campaign.
 */
public interface AdUnit {
    void setAdListener(AdLoadListener listener);

    boolean hasPlace(AdPlacement place);

    View getPlaceView(AdPlacement place);

    void setLoadListener(AdClickListener listener);

    void destroy();

    void load(AdPlacement place, d_2 params);

    String getName();

    AdStatus getStatus();

    void onStart();

    void onStop();

    enum AdStatus {
        Loading,
        Loaded,
        Empty
    }
}
