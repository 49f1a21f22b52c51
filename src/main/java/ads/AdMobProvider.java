/*
 * Shows one banner in the FOOTER placement and reports its load results and clicks. The
 * constructor builds the banner, attaches a load listener and makes the single ad request. The
 * listener logs every outcome to analytics but changes status and posts a status event only on a
 * real change. Clicks reach the registered listener through ClickForwarder, onFooterClick and
 * notifyClick, and destroy detaches and releases the view.
 */
package ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.jalvino.android.bmp.utils.DaysUtils;

import com.eclipsesource.json.JsonObject;

import app.ads.AdClickListener;
import app.ads.AdManager.AdPlacement;
import app.ads.AdUnit.AdStatus;

import config.Billing;

import analytics.Analytics;

import java.util.HashMap;

/**
 * Basic AdMob ad handler.
 */
public class AdMobProvider extends AdProvider {

    private AdView adView;

    public AdMobProvider(Context context) {
        super(context, "admob");

        adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Billing.adUnitId());
        // Every load or failure is logged, but a repeated outcome leaves status alone; two
        // failures in a row log two fail events and post one status event.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                HashMap params = new HashMap<>();
                params.put("time", DaysUtils.getCurrentTime());
                params.put("errorCode", String.valueOf(error.getCode()));
                Analytics.logEvent(name + " fail", params);
                if (status == AdStatus.Empty) {
                    return;
                }
                status = AdStatus.Empty;
                postStatusEvent();
            }

            @Override
            public void onAdLoaded() {
                HashMap params = new HashMap<>();
                params.put("time", DaysUtils.getCurrentTime());
                Analytics.logEvent(name + " loaded", params);
                if (status == AdStatus.Loaded) {
                    return;
                }
                status = AdStatus.Loaded;
                postStatusEvent();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                HashMap params = new HashMap<>();
                params.put("time", DaysUtils.getCurrentTime());
                Analytics.logEvent(name + " click", params);
            }
        });
        // This is the only ad request; load never issues another.
        adView.loadAd(new AdRequest.Builder().build());
        adView.setTag(name);
    }

    /**
     * The clicked view is not used: the provider itself is reported, and nothing happens when no
     * listener is set.
     */
    private void notifyClick(View view) {
        if (listener != null) {
            listener.onAdClick(this);
        }
    }

    /**
     * Placement and JSON are ignored, since the banner's request is made in the constructor.
     */
    @Override
    public void load(AdPlacement placement, JsonObject json) {}

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public boolean hasPlace(AdPlacement placement) {
        return placement == AdPlacement.FOOTER;
    }

    @Override
    public View getAdView(AdPlacement placement) {
        // Any placement other than FOOTER gets null, matching hasPlace.
        return placement == AdPlacement.FOOTER ? adView : null;
    }

    @Override
    public void setClickListener(AdClickListener listener) {
        super.setClickListener(listener);
        // Clicks on the banner reach the listener only after this call installs the forwarder on
        // the view.
        adView.setOnClickListener(new ClickForwarder(this));
    }

    @Override
    public void destroy() {
        if (adView != null) {
            // The view is taken out of its layout before being destroyed; afterwards getAdView
            // returns null for every placement.
            if (adView.getParent() != null) {
                ((ViewGroup)adView.getParent()).removeView(adView);
            }
            adView.destroy();
            adView = null;
        }
        super.destroy();
    }

    public static void onFooterClick(AdMobProvider p, View v) {
        p.notifyClick(v);
    }
}
