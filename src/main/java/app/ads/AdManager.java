/*
 * A singleton that fetches the ad configuration, builds campaigns into fallback chains and answers
 * placement lookups. loadAdInfo starts the request on an AsyncTask. On success, handleResponse
 * rebuilds the campaigns, adds the head of each chain to activeCampaignNames, resolves every chain
 * to its first campaign that is not Empty, and then destroys cached units that no campaign uses
 * any more. All campaigns share providerCache. AdProviderEvent re-runs the resolution. loadAdInfo
 * must run before a response arrives, because it creates requestInfo.
 */
package app.ads;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import analytics.Analytics;
import com.jalvino.android.bmp.events.AdProviderEvent;
import com.jalvino.android.bmp.events.AdsChangedEvent;
import com.jalvino.android.bmp.log.Logger;
import app.api.ApiCallback;
import app.api.ApiRequests;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvino.android.bmp.App;
import com.jalvino.android.bmp.utils.DaysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton set by init(). destroy() uses the instance, so init() must run before it.
 */
public class AdManager {
    public static AdManager instance;

    public Context context;
    /**
     * Raw active_campaigns array from the last response that contained it; empty text until then.
     */
    private String activeCampaignsJson = "";
    /**
     * Provider key to AdUnit, handed by reference to every AdCampaign, which adds to it; units
     * outlive campaign rebuilds until cleanCache or destroyAll removes them.
     */
    private HashMap providerCache;
    private HashMap campaigns;
    /**
     * One entry per chain, which starts as the chain head and is replaced by whichever campaign
     * updateActiveCampaigns resolves.
     */
    private ArrayList activeCampaignNames;
    private HashMap campaignByPlace;
    /**
     * Analytics parameters; synchronized because the background task and the API callbacks both
     * write to it.
     */
    private Map requestInfo;

    private AdManager() {
        App.appComponent.inject(this);
        providerCache = new HashMap();
        campaigns = new HashMap();
        activeCampaignNames = new ArrayList();
        int size = AdPlacement.values().length;
        campaignByPlace = new HashMap(size);
        // Registration lets onEvent receive AdProviderEvent; destroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Destroys and removes each cached unit whose key is not in list, which holds the keys used by
     * the new campaigns. For example, a cache of admob and pie|42 with list [admob] destroys the
     * pie|42 unit.
     */
    private void cleanCache(List list) {
        Logger.d("[ad] AdManager.cleanCache old =", Arrays.toString(providerCache.keySet().toArray()));
        Logger.d("[ad] AdManager.cleanCache new =", Arrays.toString(list.toArray()));

        // Stale keys are collected first, because removing from keySet while iterating it would
        // throw ConcurrentModificationException. Dropped units are destroyed as they are removed.
        List list2 = new ArrayList();

        for (String str: (Set<String>) providerCache.keySet()) {
            if (!list.contains(str))
                list2.add(str);
        }

        for (String str: (List<String>) list2) {
            ((AdUnit) providerCache.remove(str)).destroy();
        }

        Logger.d("[ad] AdManager.cleanCache result =", Arrays.toString(providerCache.keySet().toArray()));
    }

    private void destroyAll() {
        for (String key : (Set<String>) this.providerCache.keySet()) {
            ((AdUnit) this.providerCache.get(key)).destroy();
        }
        this.campaignByPlace.clear();
        this.providerCache.clear();
        resetCampaigns();
    }

    /**
     * Each campaign is cleared before being dropped; the units stay in providerCache.
     */
    private void resetCampaigns() {

        for (String key : (Set<String>) this.campaigns.keySet()) {
            ((AdCampaign) this.campaigns.get(key)).clear();
        }

        this.campaigns.clear();
        this.activeCampaignNames.clear();
    }

    /**
     * instance still refers to the emptied manager afterwards.
     */
    public static void destroy() {
        EventBus.getDefault().unregister(instance);
        instance.destroyAll();
    }

    /**
     * Follows nextName until it reaches a campaign that is Loading or Loaded. For the chain A→B→C
     * with A Empty and B Loading, the result is B. When the chain ends, the lookup by a null name
     * finds nothing and the result is null.
     */
    private AdCampaign resolveCampaign(AdCampaign campaign) {
        if (campaign == null)
            return null;

        switch (campaign.getStatus()) {
        case Loading:
        case Loaded:
            return campaign;
        case Empty:
            // an empty campaign falls back to the next one in its chain
            AdCampaign nextCampaign = (AdCampaign) campaigns.get(campaign.getNextName());
            return resolveCampaign(nextCampaign);
        default:
            return null;
        }
    }

    /**
     * Active campaigns are tried in order and Empty ones are skipped, so the first campaign with a
     * unit for the place wins.
     */
    private AdUnit findProvider(AdPlacement place) {

        Iterator iter = activeCampaignNames.iterator();

        while (iter.hasNext()) {
            AdCampaign campaign = (AdCampaign) campaigns.get(iter.next());
            if (campaign.getStatus() == AdUnit.AdStatus.Empty) {
                continue;
            }

            AdUnit provider = campaign.getProvider(place);
            if (provider != null) {
                return provider;
            }
        }

        return null;
    }

    public static void init() {
        instance = new AdManager();
    }

    private void handleResponse(JsonObject response) {
        this.resetCampaigns();

        // Collects the provider keys of every campaign built from this response, for cleanCache.
        List list = new ArrayList();
        this.campaigns = new HashMap();
        this.activeCampaignNames = new ArrayList();

        // Without active_campaigns nothing is built, and neither cleanCache nor AdsChangedEvent
        // runs, so the cached units stay alive.
        if (!response.names().contains("active_campaigns")) {
            this.requestInfo.put("time", DaysUtils.getCurrentTime());
            Analytics.logEvent("ad Disabled", requestInfo);
        } else {
            JsonArray activeCampaignArr = response.get("active_campaigns").asArray();
            activeCampaignsJson = activeCampaignArr.toString();
            JsonArray campaignsArr = response.get("campaigns").asArray();
            HashMap campaignConfigs = new HashMap(campaignsArr.size());

            // Configs are indexed by name; a repeated name keeps the later config.
            for (int i = 0; i < campaignsArr.size(); ++i) {
                JsonObject campaign = campaignsArr.get(i).asObject();
                campaignConfigs.put(campaign.get("name").asString(), campaign);
            }

            if (activeCampaignArr.isEmpty()) {
                this.requestInfo.put("time", DaysUtils.getCurrentTime());
                Analytics.logEvent("ad Disabled", requestInfo);
            } else {
                this.requestInfo.put("time", DaysUtils.getCurrentTime());
                this.requestInfo.put("active_campaigns", activeCampaignArr.toString());
                Analytics.logEvent("ad Enabled", requestInfo);
            }

            for (int i = 0; i < activeCampaignArr.size(); ++i) {
                // Each entry is one chain of names. For [["veldarix","admob"],["appodeal"]],
                // veldarix falls back to admob, and activeCampaignNames becomes [veldarix,
                // appodeal].
                JsonArray entries = activeCampaignArr.get(i).asArray();
                AdCampaign prev = null;

                for (int j = 0; j < entries.size(); ++j) {
                    String name = entries.get(j).asString();
                    if (prev != null) {
                        prev.setNextName(name);
                    }

                    // Constructing the campaign already loads its units. A name repeated in
                    // another chain overwrites the earlier campaign in the map.
                    prev = new AdCampaign(this.context, name, (JsonObject) campaignConfigs.get(name), this.providerCache);
                    list.addAll(prev.getProviderNames());
                    this.campaigns.put(name, prev);

                    // Only chain heads become active; later names are reachable only through
                    // nextName.
                    if (j == 0)
                        this.activeCampaignNames.add(name);
                }
            }

            this.updateActiveCampaigns();
            this.cleanCache(list);
        }
    }

    /**
     * Replaces each active slot with its resolved campaign and drops slots whose whole chain is
     * Empty. A slot that moved to B resolves from B on later calls, so it never returns to an
     * earlier campaign.
     */
    private void updateActiveCampaigns() {
        List removed = new ArrayList();

        for (int i = 0; i < activeCampaignNames.size(); ++i) {
            String campaignName = (String) activeCampaignNames.get(i);
            AdCampaign campaign = this.resolveCampaign((AdCampaign) campaigns.get(campaignName));

            if (campaign != null) {
                activeCampaignNames.set(i, campaign.getName());
            } else
                removed.add(campaignName);
        }

        // Removal waits until after the loop so the indices used by set stay valid.
        Iterator iter = removed.iterator();

        while (iter.hasNext()) {
            String campaignName = (String) iter.next();
            activeCampaignNames.remove(campaignName);
        }

        EventBus.getDefault().post(new AdsChangedEvent());
    }

    public AdUnit getProvider(AdPlacement place) {
        return this.findProvider(place);
    }

    public String getActiveCampaignsJson() {
        return this.activeCampaignsJson;
    }

    private ApiCallback responseListener = new ApiCallback() {
        @Override
        protected void onError(int responseCode, String responseText, JsonObject response) {
            requestInfo.put("response_code", String.valueOf(responseCode));
            requestInfo.put("time", com.jalvino.android.bmp.utils.DaysUtils.getCurrentTime());
            Analytics.logEvent("ad badResponse", requestInfo);
        }

        @Override
        protected void onSuccess(JsonObject response) {
            handleResponse(response);
        }
    };

    /**
     * Each call replaces requestInfo, and the background task stores the request URL in it.
     */
    public void loadAdInfo() {
        requestInfo = Collections.synchronizedMap(new HashMap<>());
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                Thread.currentThread().setName("loadAdInfo_at");
                requestInfo.put("url", ApiRequests.loadAdInfo(responseListener));
                return null;
            }
        }.execute();
    }

    /**
     * Forwards the lifecycle to whichever unit currently serves the place; does nothing if none
     * does.
     */
    public void resume(AdPlacement place) {
        AdUnit provider = this.findProvider(place);
        if (provider != null) {
            provider.onStart();
        }
    }

    public void pause(AdPlacement place) {
        AdUnit provider = this.findProvider(place);
        if (provider != null) {
            provider.onStop();
        }
    }

    /**
     * A unit's status change can make a campaign Empty, so the chains are resolved again and
     * listeners are notified.
     */
    @Subscribe
    public void onEvent(AdProviderEvent event) {
        this.updateActiveCampaigns();
    }

    public enum AdPlacement {
        ROW,
        SHEET,
        FOOTER,
        FULL_PAGE
    }
}
