/*
 * Serves HTML banner ads for each ad place. setPlaceParams stores one campaign per place and, when
 * the campaign has no banner yet, asks Connect to fetch it; the listener saves the result and
 * calls notifyAboutUpdate. getAdView renders the chosen banner in a new WebView. Only one WebView
 * is held at a time, and it is shared with a timer that keeps re-checking it and destroys it once
 * it has no parent. getStatus and hasPlace report readiness by whether each campaign currently has
 * a showable banner.
 */
package com.jalvino.android.bmp.ads.providers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvino.android.bmp.ads.AdManager;
import com.jalvino.android.bmp.ads.IAdProvider;
import com.jalvino.android.bmp.db.tables.TBanner;
import com.jalvino.android.bmp.db.tables.TBannerCampaign;
import com.jalvino.android.bmp.log.Logger;
import com.jalvino.android.bmp.net.Connect;
import com.jalvino.android.bmp.net.ConnectListener;
import com.jalvino.android.bmp.utils.Timer;
import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PieProvider extends BaseProvider {
    /**
     * One campaign per place; calling setPlaceParams again for the same place replaces the earlier
     * campaign.
     */
    private HashMap<AdManager.Place, TBannerCampaign> bannerCampaigns;
    private WebView adView;

    // Releases the ad view once it is no longer attached; keeps waiting while it is shown.
    private Timer timer = new Timer() {
        @Override
        public void onFinish() {
            if (adView != null) {
                if (adView.getParent() != null) {
                    timer.restart();
                } else {
                    // Nulling after destroy lets getAdView and destroy skip a view that was
                    // already released.
                    adView.destroy();
                    adView = null;
                }
            }
        }
    };

    public PieProvider(Context context, String name) {
        super(context, name);
        Logger.trace("[ad] PieProvider.constractor()",name);
        bannerCampaigns = new HashMap<>();
    }

    private void loadBanner(TBannerCampaign bannerCampaign) {
        Logger.trace("[ad] PieProvider.loadBanner()", bannerCampaign.hasBanner());
        // A banner is already stored for this campaign, so no request is made and the listener's
        // notifyAboutUpdate does not fire for it.
        if (bannerCampaign.hasBanner()) {
            return;
        }

        Connect.loadBanner(loadBannerListener, bannerCampaign.bannerID);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void destroy() {
        // Once the map is cleared, getPlaceArray is empty, hasPlace is false and getStatus returns
        // Loaded because its loop finds no places.
        bannerCampaigns.clear();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.destroy();
    }

    @Override
    public void setPlaceParams(AdManager.Place place, JsonObject json) {
        Logger.trace("[ad] PieProvider.setPlaceParams()", place, json);
        String bannerID = json.get("bannerId").asString();
        // The campaign key joins provider name and banner id, e.g. name "pie" and bannerId "42"
        // give "pie|42", so providers sharing a banner id keep separate entries.
        TBannerCampaign bannerCampaign = TBannerCampaign.createOrUpdate(name + "|" + bannerID, json);
        bannerCampaigns.put(place, bannerCampaign);

        Logger.trace("[ad] PieProvider.setPlaceParams()", place, Arrays.toString(bannerCampaigns.keySet().toArray()));
        loadBanner(bannerCampaign);
    }

    @Override
    public View getAdView(AdManager.Place place) {
        TBannerCampaign bannerCampaign = bannerCampaigns.get(place);
        if (bannerCampaign == null) {
            return null;
        }

        TBanner banner = bannerCampaign.getBannerForShow();
        if (banner == null) {
            return null;
        }

        // A previous view with no parent is destroyed at once; one still attached is only dropped
        // from the field, and from then on the timer checks the new view.
        if (adView != null && adView.getParent() == null) {
            adView.destroy();
        }
        adView = new WebView(context);
        // A fully transparent ARGB background lets the host layout show through around the banner
        // HTML.
        adView.setBackgroundColor(0x00000000);
        WebSettings settings = adView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Remote WebView debugging is switched on only for debuggable builds on API 19 and up,
        // where the static setter exists; it applies to every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flags = context.getApplicationInfo().flags;
            if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // With a null base URL the body loads as about:blank; the banner idx is kept as the view
        // tag, readable through getTag.
        adView.loadDataWithBaseURL(null, banner.body, "text/html", "UTF-8", null);
        adView.setTag(banner.idx);

        // Runs once for each view built, after the banner for it was chosen.
        TBannerCampaign.changeBannerConfigAfterShow(bannerCampaign);
        // The timer is started only when idle, with 10000L; later views reuse the running timer,
        // and onFinish restarts it while the current view is still attached.
        if (!timer.isStarted()) {
            timer.start(name, 10000L,1);
        }
        return adView;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ArrayList<String> getPlaceArray() {
        ArrayList<String> placeArray = new ArrayList<>();
        for (AdManager.Place place : bannerCampaigns.keySet()) {
            placeArray.add(place.name());
        }
        return placeArray;
    }

    @Override
    public IAdProvider.Status getStatus() {
        // Any place without a showable banner keeps the whole provider in Loading.
        for (AdManager.Place place : bannerCampaigns.keySet()) {
            TBannerCampaign bannerCampaign = bannerCampaigns.get(place);
            if (bannerCampaign.getBannerForShow() == null) {
                return IAdProvider.Status.Loading;
            }
        }
        return IAdProvider.Status.Loaded;
    }

    @Override
    public boolean hasPlace(AdManager.Place place) {
        Logger.trace("[ad] PieProvider.hasPlace", place, Arrays.toString(bannerCampaigns.keySet().toArray()));
        // A place counts only when it is registered and its campaign has a banner to show right
        // now.
        return bannerCampaigns.containsKey(place) && bannerCampaigns.get(place).getBannerForShow() != null;
    }

    private ConnectListener loadBannerListener = new ConnectListener() {
        @Override
        protected void onSuccess(JsonObject json) {
            TBanner.createOrUpdate(json);
            notifyAboutUpdate();
        }

        @Override
        protected void onError(int code, String msg, JsonObject json) {
            // Failures are only logged and nothing here retries, so the campaign keeps no banner.
            Logger.trace("[ad] PieProvider.loadBannerListener code =", code, "msg =", msg);
        }
    };
}
