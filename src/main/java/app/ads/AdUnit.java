/*
 * Contract for one ad provider, which loads per placement, reports a status, serves views per
 * placement and follows start and stop lifecycle calls.
 */
package app.ads;

import android.view.View;

import com.eclipsesource.json.JsonObject;
import app.ads.AdManager.AdPlacement;

public interface AdUnit {
    void setLoadListener(AdLoadListener listener);

    boolean hasPlace(AdPlacement place);

    View getAdView(AdPlacement place);

    void setClickListener(AdClickListener listener);

    void destroy();

    void load(AdPlacement place, JsonObject params);

    String getName();

    AdStatus getStatus();

    void onStart();

    void onStop();

    /**
     * A campaign folds these: any Empty wins, then any Loading.
     */
    enum AdStatus {
        Loading,
        Loaded,
        Empty
    }
}
