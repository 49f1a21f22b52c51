/*
 * Builds one ad campaign from a JSON config whose "places" array lists a provider key, a place
 * name and optional params for each place. For every place it reuses or creates an AdUnit in the
 * providers map it was given, records the key in providerNames, and asks the unit to load for that
 * placement. That map is shared with the other campaigns, so one unit can serve several campaigns.
 * getStatus and getProvider read the units in providerNames order. nextName links campaigns into a
 * fallback chain that the manager sets and follows.
 */
package app.ads;

import ads.VeldaRixProvider;
import ads.AdMobProvider;
import ads.AppodealBannerProvider;
import ads.PieBannerProvider;

import android.content.Context;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import app.ads.AdManager.AdPlacement;
import com.jalvino.android.bmp.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class AdCampaign {
    /**
     * The built-in config covers the campaign names veldarix, admob and appodeal; each one lists
     * its places with an empty params object.
     */
    private static final JsonObject DEFAULT_CONFIG = JsonObject.readFrom("{\n" +
        "   \"veldarix\":{\n" +
        "      \"places\":[\n" +
        "         {\n" +
        "            \"name\":\"sheet\",\n" +
        "            \"provider\":\"veldarix\",\n" +
        "            \"params\":{}\n" +
        "         },\n" +
        "         {\n" +
        "            \"name\":\"row\",\n" +
        "            \"provider\":\"veldarix\",\n" +
        "            \"params\":{}\n" +
        "         }\n" +
        "      ]\n" +
        "   },\n" +
        "   \"admob\":{\n" +
        "      \"places\":[\n" +
        "         {\n" +
        "            \"name\":\"footer\",\n" +
        "            \"provider\":\"admob\",\n" +
        "            \"params\":{\n" +
        "            }\n" +
        "         }\n" +
        "      ]\n" +
        "   },\n" +
        "   \"appodeal\":{\n" +
        "      \"places\":[\n" +
        "         {\n" +
        "            \"name\":\"footer\",\n" +
        "            \"provider\":\"appodeal\",\n" +
        "            \"params\":{}\n" +
        "         }\n" +
        "      ]\n" +
        "   }\n" +
        "}");
    public Context context;
    private String name;
    /**
     * Provider key to AdUnit; the same map object the caller passed in, so units created here also
     * become visible to every other campaign using it.
     */
    private HashMap providers;
    /**
     * Keys of the units this campaign uses, without duplicates and in first-seen order; that order
     * decides which unit getProvider returns.
     */
    private ArrayList providerNames;
    /**
     * Campaign to fall back to when this one is Empty; stays null for the last campaign in a
     * chain.
     */
    private String nextName;

    AdCampaign(Context context, String name, JsonObject config, HashMap providers) {
        Logger.d("[ad] AdCampaign.create() name =", name);
        this.context = context;
        this.name = name;
        this.providers = providers;

        // A built-in config replaces the passed one for these names, so config may be null for
        // them. Any other name needs a non-null config holding a "places" array.
        if (DEFAULT_CONFIG.names().contains(name))
            config = DEFAULT_CONFIG.get(name).asObject();
        parseConfig(config);
    }

    /**
     * Maps a provider key to a new unit, or null for an unknown key. Any key containing "pie|"
     * gives a pie banner that keeps the full key as its name.
     */
    private AdUnit createProvider(String name) {
        if ("veldarix".equals(name))
            return new VeldaRixProvider(context);

        if (name.contains("pie|"))
            return new PieBannerProvider(context, name);

        if ("admob".equals(name))
            return new AdMobProvider(context);

        if ("appodeal".equals(name))
            return new AppodealBannerProvider(context, name);

        return null;
    }

    /**
     * Unknown place names give null, and that null is still passed to load.
     */
    private AdPlacement toPlaceType(String type) {
        if ("row".equals(type))
            return AdPlacement.ROW;
        if ("sheet".equals(type))
            return AdPlacement.SHEET;
        if ("footer".equals(type))
            return AdPlacement.FOOTER;
        if ("full_page".equals(type))
            return AdPlacement.FULL_PAGE;
        return null;
    }

    private void parseConfig(JsonObject config) {
        providerNames = new ArrayList();
        JsonArray array = config.get("places").asArray();

        for (int i = 0; i < array.size(); ++i) {
            JsonObject place = array.get(i).asObject();
            // A place with no provider is treated as a pie banner.
            String provider = place.names().contains("provider")
                ? place.get("provider").asString() : "pie";
            String placeName = place.get("name").asString();
            JsonObject params = place.names().contains("params")
                ? place.get("params").asObject() : null;
            AdPlacement placeType = toPlaceType(placeName);
            // Pie units are keyed by banner id, so different ids get separate units; for example,
            // bannerId "42" gives the key "pie|42". Without params the name stays "pie", which no
            // unit serves, so the place is skipped.
            if ("pie".equals(provider) && params != null) {
                // params must then hold a string bannerId.
                provider = "pie|" + params.get("bannerId").asString();
            }

            AdUnit unit;
            // An existing unit is reused, so the same key in two campaigns or two places shares
            // one instance.
            if (providers.containsKey(provider))
                unit = (AdUnit) providers.get(provider);
            else {
                unit = createProvider(provider);
                // An unknown provider is logged and skipped; it never enters providerNames or the
                // map.
                if (unit == null) {
                    Logger.d("[ad] AdCampaign.parseConfig(): provider", provider, "does not exist");
                    continue;
                }
                providers.put(provider, unit);
            }

            Logger.d("[ad] AdCampaign.parseConfig(): provider", provider, "place", placeType);
            // The built-in veldarix config has a sheet place and a row place on one unit, which
            // still gives a single entry here.
            if (!providerNames.contains(provider))
                providerNames.add(provider);

            // load runs once per place, including every extra place on a reused unit.
            unit.load(placeType, params);
        }
    }

    /**
     * Drops only this campaign's reference to the shared map; the units are not destroyed here.
     * After this call getStatus returns Loaded and getProvider returns null, because providerNames
     * is empty.
     */
    public void clear() {
        providers = null;
        providerNames.clear();
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, which parseConfig and clear change.
     */
    public List getProviderNames() {
        return providerNames;
    }

    String getNextName() {
        return nextName;
    }

    void setNextName(String value) {
        nextName = value;
    }

    /**
     * Any Empty unit makes the whole campaign Empty at once; otherwise any Loading unit gives
     * Loading, and otherwise the result is Loaded. For example, Loaded, Loading, Loaded gives
     * Loading, and Loading, Empty gives Empty. A campaign with no units reports Loaded.
     */
    public AdUnit.AdStatus getStatus() {
        AdUnit.AdStatus status = AdUnit.AdStatus.Loaded;
        Iterator iter = providerNames.iterator();
        while (iter.hasNext()) {
            AdUnit provider = (AdUnit) providers.get(iter.next());
            switch (provider.getStatus()) {
            case Empty:
                return AdUnit.AdStatus.Empty;
            case Loading:
                status = AdUnit.AdStatus.Loading;
                break;
            }
        }
        return status;
    }

    /**
     * Returns the first unit in providerNames order whose hasPlace is true, or null if none has
     * the place.
     */
    AdUnit getProvider(AdPlacement place) {
        Logger.d("[ad] AdCampaign.getProvider()", name, place, Arrays.toString(providerNames.toArray()));
        Iterator iter = providerNames.iterator();

        while (iter.hasNext()) {
            AdUnit unit = (AdUnit) providers.get(iter.next());
            Logger.d("[ad] AdCampaign.getProvider() hasPlace =", name, unit.hasPlace(place));
            if (unit.hasPlace(place)) {
                return unit;
            }
        }

        return null;
    }
}
