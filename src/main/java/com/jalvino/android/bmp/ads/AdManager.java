/*
 * Holds one shared ad manager that fetches a campaign description in the background and turns it
 * into campaigns and cached providers. loadAdInfo starts the request. On success, handleResponse
 * rebuilds the campaign map and the ordered active ids. refreshActiveCampaigns then swaps each
 * active id for the first non-empty campaign in its chain and posts AdsChangedEvent, and
 * cleanProviderCache destroys providers that no new campaign names. getProvider, startAd and
 * stopAd walk the active ids in order; init must run before instance is used, and release tears
 * everything down.
 */
package com.jalvino.android.bmp.ads;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvino.android.bmp.App;
import com.jalvino.android.bmp.logging.Logger;
import com.jalvino.android.bmp.network.AdInfoLoader;
import com.jalvino.android.bmp.network.AdResponseCallback;
import com.jalvino.android.bmp.events.AdRefreshEvent;
import com.jalvino.android.bmp.events.AdsChangedEvent;
import com.jalvino.android.bmp.utils.Clock;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Manager for creating and managing ad providers
 */
public class AdManager
{
    /**
     * Set by init; null until then.
     */
    public static AdManager instance;

    /**
     * Handed to every AdCampaign that handleResponse builds.
     */
    public Context context;

    /**
     * Provider cache keyed by provider name, passed to each AdCampaign and pruned by
     * cleanProviderCache.
     */
    private HashMap<String, IAdProvider> providers;
    /**
     * Keyed by campaign id, and holds every member of every chain, not only the heads.
     */
    private HashMap<String, AdCampaign> campaigns;
    /**
     * Ordered ids of serving campaigns; findProvider checks them in this order, so earlier ids
     * win.
     */
    private ArrayList<String> activeCampaignIds;
    private HashMap<Place, String> placeToCampaign;

    /**
     * Last active_campaigns array as JSON text; stays empty until a response with that key
     * arrives.
     */
    private String activeCampaignsJson = "";

    public enum Place
    {
        ROW,
        SHEET,
        FOOTER,
        FULL_PAGE
    }

    /**
     * Destroys and unmaps each cached provider whose name is absent from newServices, keeping the
     * rest for reuse; for example, cache {x, y} with newServices [y] destroys x. Names are
     * gathered first because removing while iterating keySet would throw
     * ConcurrentModificationException.
     */
    private void cleanProviderCache(List<String> newServices)
    {
        Logger.d("[ad] AdManager.cleanCache old =", Arrays.toString(providers.keySet().toArray()));
        Logger.d("[ad] AdManager.cleanCache new =", Arrays.toString(newServices.toArray()));

        List<String> unwanted = new ArrayList<>();
        for (String providerName : providers.keySet())
        {
            if (!newServices.contains(providerName))
                unwanted.add(providerName);
        }

        // Providers dropped here are unmapped and destroyed.
        for (String providerName : unwanted)
        {
            IAdProvider removed = providers.remove(providerName);
            if (removed != null)
                removed.destroy();
        }

        Logger.d("[ad] AdManager.cleanCache result =",
                Arrays.toString(providers.keySet().toArray()));
    }

    /**
     * Destroys every cached provider and campaign, then empties all maps and lists.
     */
    private void destroyProviders()
    {
        for (String name : providers.keySet())
        {
            IAdProvider provider = providers.get(name);
            provider.destroy();
        }

        placeToCampaign.clear();
        providers.clear();
        clearCampaigns();
    }

    /**
     * Destroys each campaign before dropping it and empties the active ids; cached providers are
     * left alone.
     */
    private void clearCampaigns()
    {
        for (String name : campaigns.keySet())
            campaigns.get(name).destroy();

        campaigns.clear();
        activeCampaignIds.clear();
    }

    private AdManager()
    {
        // Injection runs first and the collections are built before EventBus registration, so an
        // AdRefreshEvent arriving right after registration finds them ready.
        App.component.inject(this);

        providers = new HashMap<>();
        campaigns = new HashMap<>();
        activeCampaignIds = new ArrayList<>();
        placeToCampaign = new HashMap<>(Place.values().length);

        EventBus.getDefault().register(this);
    }

    public static void init()
    {
        instance = new AdManager();
    }

    public static void release()
    {
        // Unregistering first stops AdRefreshEvent from reaching a manager mid-teardown.
        EventBus.getDefault().unregister(instance);

        instance.destroyProviders();
    }

    // Skips empty campaigns by following their chain to the next campaign
    private AdCampaign resolveCampaign(AdCampaign campaign)
    {
        // Loading or Loaded returns the campaign itself; Empty recurses on the campaign named as
        // its next, so chain a→b with a Empty and b Loaded gives b.
        if (campaign == null)
            return null;

        switch (campaign.getStatus())
        {
            case Loading:
            case Loaded:
                break;
            case Empty:
                campaign = resolveCampaign(campaigns.get(campaign.getNextCampaignName()));
                break;
            default:
                return null;
        }

        return campaign;
    }

    /**
     * Returns the provider of the first non-Empty active campaign that has one for place, or null;
     * with ids [a, c] and a Empty, c's provider is returned.
     */
    private IAdProvider findProvider(Place place)
    {
        for (String id : activeCampaignIds)
        {
            AdCampaign campaign = campaigns.get(id);
            IAdProvider.Status status = campaign.getStatus();

            if (status == IAdProvider.Status.Empty)
                continue;

            IAdProvider provider = campaign.getProvider(place);
            if (provider != null)
                return provider;
        }

        return null;
    }

    /**
     * Called by EventBus on an AdRefreshEvent.
     */
    @Subscribe
    public void onEvent(AdRefreshEvent e)
    {
        refreshActiveCampaigns();
    }

    /**
     * Analytics parameters for the current load; recreated by loadAdInfo and filled in before each
     * Flurry event.
     */
    private Map<String, String> flurryParams;

    public void loadAdInfo()
    {
        flurryParams = new HashMap<>();

        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // Names the worker thread so it can be told apart in traces.
                Thread.currentThread().setName("loadAdInfo_at");

                // Blocks on the background thread; the returned url is kept for the analytics
                // events.
                String url = AdInfoLoader.load(
                        responseHandler);
                flurryParams.put("url", url);
                return null;
            }
        }.execute();
    }

    /**
     * Success goes to handleResponse; an error logs an ad badResponse event with the code and
     * time.
     */
    private AdResponseCallback responseHandler = new AdResponseCallback()
    {
        @Override
        protected void onSuccess(JsonObject response)
        {
            handleResponse((response));
        }

        @Override
        protected void onError(int code, String error, JsonObject response)
        {
            flurryParams.put("response_code", String.valueOf(code));
            flurryParams.put("time", Clock.getTime());

            com.flurry.android.FlurryAgent.logEvent("ad badResponse",
                    flurryParams);
        }
    };

    /**
     * Without an active_campaigns key it only logs ad Disabled and returns, leaving the campaigns
     * cleared. Otherwise it indexes campaign objects by name, builds the chains, refreshes them,
     * and prunes the provider cache.
     */
    private void handleResponse(JsonObject response)
    {
        // Destroys the old campaigns before the fresh maps replace them.
        clearCampaigns();
        List<String> admobApps = new ArrayList<>();

        campaigns = new HashMap<>();
        activeCampaignIds = new ArrayList<>();

        JsonArray activeCampaigns;
        JsonArray allCampaigns;

        JsonObject object;

        if (!response.names().contains("active_campaigns"))
        {
            flurryParams.put("time", Clock.getTime());

            com.flurry.android.FlurryAgent.logEvent("ad Disabled",
                    flurryParams);

            return;
        }

        activeCampaigns = response.get("active_campaigns").asArray();
        activeCampaignsJson = activeCampaigns.toString();

        allCampaigns = response.get("campaigns").asArray();

        // Lets chain ids find their settings by name; a repeated name keeps the last object.
        HashMap<String, JsonObject> campMap = new HashMap<>(allCampaigns.size());

        for (int i = 0; i < allCampaigns.size(); i++)
        {
            JsonValue member = allCampaigns.get(i);
            object = member.asObject();
            campMap.put(object.get("name").asString(), object);
        }

        if (activeCampaigns.isEmpty())
        {
            flurryParams.put("time", Clock.getTime());

            com.flurry.android.FlurryAgent.logEvent("ad Disabled",
                    flurryParams);
        }
        else
        {
            flurryParams.put("time", Clock.getTime());
            flurryParams.put("active_campaigns", activeCampaigns.toString());

            com.flurry.android.FlurryAgent.logEvent("ad Enabled",
                    flurryParams);
        }

        // Each entry is a chain of ids linked by saveNextCampaignName, and only the head becomes
        // active. For example, [["a","b"],["c"]] gives activeCampaignIds [a, c], with b as a's
        // next id.
        for (int i = 0; i < activeCampaigns.size(); i++)
        {
            JsonArray chain = activeCampaigns.get(i).asArray();
            AdCampaign prev = null;

            for (int j = 0; j < chain.size(); j++)
            {
                String id = chain.get(j).asString();

                if (prev != null)
                    prev.saveNextCampaignName(id);

                AdCampaign camp = new AdCampaign(context, id, campMap.get(id), providers);
                // The names each campaign reports become the keep-list for cleanProviderCache.
                admobApps.addAll(camp.getRelatedProviderNames());
                campaigns.put(id, camp);
                prev = camp;

                if (j == 0)
                    activeCampaignIds.add(id);
            }
        }

        refreshActiveCampaigns();
        // Runs only after every campaign is built, so a provider named by any new campaign
        // survives.
        cleanProviderCache(admobApps);
    }

    /**
     * Replaces each active id with the campaign its chain resolves to, drops ids that resolve to
     * null, then posts AdsChangedEvent. For example, active [a], with a Empty and its next b
     * Loading, becomes [b].
     */
    private void refreshActiveCampaigns()
    {
        ArrayList<String> wrongIds = new ArrayList<>();

        for (int i = 0; i < activeCampaignIds.size(); i++)
        {
            final String id = activeCampaignIds.get(i);
            AdCampaign campaign = resolveCampaign(campaigns.get(id));

            if (campaign != null)
            {
                activeCampaignIds.set(i, campaign.getName());
            }
            else
                wrongIds.add(id);
        }

        // Removal waits until after the indexed loop so indices stay valid.
        for (String id : wrongIds)
            activeCampaignIds.remove(id);

        EventBus.getDefault().post(new AdsChangedEvent());
    }

    public IAdProvider getProvider(Place place)
    {
        return findProvider(place);
    }

    public String getActiveCampaignsJson()
    {
        return activeCampaignsJson;
    }

    public void startAd(Place place)
    {
        // With no active campaign serving the place, this does nothing.
        IAdProvider provider = findProvider(place);
        if (provider != null)
            provider.onStart();
    }

    /**
     * Mirrors startAd, calling onStop on the provider found for place.
     */
    public void stopAd(Place place)
    {
        IAdProvider provider = findProvider(place);
        if (provider != null)
            provider.onStop();
    }
}
