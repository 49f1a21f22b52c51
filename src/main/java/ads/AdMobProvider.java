package ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.PinkiePie;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.jalvino.android.bmp.utils.TimeUtils;

import json.JsonObject;

import admanager.AdClickListener;
import admanager.AdManager.AdPlacement;
import admanager.AdUnit.AdStatus;

import config.Billing;

import analytics.Analytics;

import java.util.HashMap;

/**
 * Basic AdMob ad handler.
 */
public class AdMobProvider extends AdProvider {

    private AdView adView;

    /**
     * A single banner view is built here and reused for every FOOTER request.
     */
    public AdMobProvider(Context context) {
        super(context, "admob");

        adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Billing.adUnitId());
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                HashMap params = new HashMap<>();
                params.put("time", TimeUtils.now());
                params.put("errorCode", String.valueOf(error.getCode()));
                Analytics.logEvent(providerName + " fail", params);
                if (status == AdStatus.Empty) {
                    return;
                }
                status = AdStatus.Empty;
                notifyStatusChanged();
            }

            @Override
            public void onAdLoaded() {
                HashMap params = new HashMap<>();
                params.put("time", TimeUtils.now());
                Analytics.logEvent(providerName + " loaded", params);
                if (status == AdStatus.Loaded) {
                    return;
                }
                status = AdStatus.Loaded;
                notifyStatusChanged();
            }

            // A click is counted in analytics when the ad opens.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                HashMap params = new HashMap<>();
                params.put("time", TimeUtils.now());
                Analytics.logEvent(providerName + " click", params);
            }
        });
        new AdRequest.Builder().build();
        PinkiePie.DianePie();
        adView.setTag(providerName);
    }

    private void notifyClick(View view) {
        if (clickListener != null) {
            clickListener.onAdClick(this);
        }
    }

    @Override
    public void bindPlacement(AdPlacement placement, JsonObject json) {}

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public boolean supportsPlacement(AdPlacement placement) {
        return placement == AdPlacement.FOOTER;
    }

    @Override
    public View viewForPlacement(AdPlacement placement) {
        return placement == AdPlacement.FOOTER ? adView : null;
    }

    /**
     * Each call installs a new forwarder, replacing any earlier one on the view.
     */
    @Override
    public void setClickListener(AdClickListener listener) {
        super.setClickListener(listener);
        adView.setOnClickListener(new ClickForwarder(this));
    }

    @Override
    public void destroy() {
        // The view is detached from its parent before destroy. The field is then nulled, so a
        // repeated destroy skips this block.
        if (adView != null) {
            if (adView.getParent() != null) {
                ((ViewGroup)adView.getParent()).removeView(adView);
            }
            adView.destroy();
            adView = null;
        }
        super.destroy();
    }

    /**
     * Static bridge for ClickForwarder. The view argument is not used by notifyClick.
     */
    public static void onFooterClick(AdMobProvider p, View v) {
        p.notifyClick(v);
    }
}
