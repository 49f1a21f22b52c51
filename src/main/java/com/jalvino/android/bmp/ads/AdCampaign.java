/*
 * Builds one ad campaign from a JSON config that lists places, each naming a provider, and routes
 * place lookups and status queries to the providers it uses. The constructor uses a built-in
 * config when the name is "veldarix", "admob" or "appodeal", and the passed values otherwise.
 * parseConfig then resolves each place to a provider in the shared providers map, creating and
 * registering one when it is absent, and passes that place's params to it. getProvider and
 * getStatus walk relatedProviders against the same map, so that map must still hold every recorded
 * name. The next campaign name is only stored and returned here.
 */
package com.jalvino.android.bmp.ads;

import android.content.Context;

import com.jalvino.android.bmp.ads.providers.VeldaRixProvider;
import com.jalvino.android.bmp.ads.providers.AdMobProvider;
import com.jalvino.android.bmp.ads.providers.AppodealProvider;
import com.jalvino.android.bmp.ads.providers.PieProvider;
import com.jalvino.android.bmp.log.Logger;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

class AdCampaign {
	private static final String ADMOB = "admob";
	private static final String APPODEAL = "appodeal";
	private String name;

	private static final String VELDARIX = "veldarix";

	private static final String PIE = "pie";

	private static final String FOOTER = "footer";
	private static final String ROW = "row";
	private static final String SHEET = "sheet";
	private static final String FULL_PAGE = "full_page";

	private static final String PIE_PREFIX = "pie|";

	/**
	 * Built-in configs keyed by campaign name. Each lists its places with an explicit provider and
	 * empty params, so for these names the values passed to the constructor are ignored.
	 */
	private static final JsonObject DEFAULT_CAMPAINGS = JsonObject.readFrom("{\n" +
			"    \"veldarix\": {\n" +
			"      \"places\": [\n" +
			"        {\n" +
			"          \"name\": \"sheet\",\n" +
			"          \"provider\": \"veldarix\",\n" +
			"          \"params\": {\n" +
			"          }\n" +
			"        },\n" +
			"        {\n" +
			"          \"name\": \"row\",\n" +
			"          \"provider\": \"veldarix\",\n" +
			"          \"params\": {\n" +
			"          }\n" +
			"        }\n" +
			"      ]\n" +
			"    },\n" +
			"    \"admob\": {\n" +
			"      \"places\": [\n" +
			"        {\n" +
			"          \"name\": \"footer\",\n" +
			"          \"provider\": \"admob\",\n" +
			"          \"params\": {\n" +
			"          }\n" +
			"        }\n" +
			"      ]\n" +
			"    },\n" +
			"    \"appodeal\": {\n" +
			"      \"places\": [\n" +
			"        {\n" +
			"          \"name\": \"footer\",\n" +
			"          \"provider\": \"appodeal\",\n" +
			"          \"params\": {\n" +
			"          }\n" +
			"        }\n" +
			"      ]\n" +
			"    }" +
			"  }\n");

	private String nextCampaignName;

	public Context context;

	/**
	 * Provider names used by this campaign, each kept once, in the order their places appear in
	 * the config. That order decides which provider getProvider returns when two of them serve the
	 * same place.
	 */
	private ArrayList<String> relatedProviders;

	/**
	 * Map shared with the caller. Providers created here are put into it, so campaigns built with
	 * the same map reuse one instance per provider name.
	 */
	private HashMap<String, IAdProvider> providers;

	AdCampaign(final Context context, String name, final JsonObject values, final HashMap<String, IAdProvider> providers) {
		Logger.trace("[ad] AdCampaign.create() name =", name);

		this.context = context;
		this.name = name;
		this.providers = providers;

		JsonObject config = null;

		// A name found in the defaults wins over the values argument. For any other name, values
		// must hold a "places" array or parseConfig fails.
		if (DEFAULT_CAMPAINGS.names().contains(name)) {
			config = DEFAULT_CAMPAINGS.get(name).asObject();
		} else {
			config = values;
		}

		parseConfig(config);
	}

	/**
	 * Any name containing "pie|" becomes a PieProvider that receives the full name. Unknown names
	 * give null, which parseConfig logs before skipping that place.
	 */
	private IAdProvider createProvider(String providerName) {
		IAdProvider provider = null;
		if (VELDARIX.equals(providerName)) {
			provider = new VeldaRixProvider(context);
		} else if (providerName.contains(PIE_PREFIX)) {
			provider = new PieProvider(context, providerName);
		} else if (ADMOB.equals(providerName)) {
			provider = new AdMobProvider(context);
		} else if (APPODEAL.equals(providerName)) {
			provider = new AppodealProvider(context, providerName);
		}

		return provider;
	}

	/**
	 * Returns null for a name outside the four known places, and that null is still passed on to
	 * setPlaceParams.
	 */
	private AdManager.Place getPlace(String placeName) {
		AdManager.Place place = null;

		if (ROW.equals(placeName)) {
			place = AdManager.Place.ROW;
		} else if (SHEET.equals(placeName)) {
			place = AdManager.Place.SHEET;
		} else if (FOOTER.equals(placeName)) {
			place = AdManager.Place.FOOTER;
		} else if (FULL_PAGE.equals(placeName)) {
			place = AdManager.Place.FULL_PAGE;
		}
		return place;
	}

	/**
	 * In each "places" entry, "name" is required, "provider" defaults to "pie" and "params" stays
	 * null when absent. Example: {"name":"row","provider":"veldarix"} reuses or creates the
	 * "veldarix" provider, records it once and calls setPlaceParams(ROW, null).
	 */
	private void parseConfig(JsonObject config) {
		// Rebuilt on every parse so that names from an earlier config do not linger.
		relatedProviders = new ArrayList<>();

		JsonArray places = config.get("places").asArray();

		for (int i = 0; i < places.size(); i++) {
			JsonObject placeObject = places.get(i).asObject();

			String providerName;

			if (placeObject.names().contains("provider")) {
				providerName = placeObject.get("provider").asString();
			} else {
				providerName = PIE;
			}

			String nameString = placeObject.get("name").asString();

			JsonObject params = null;

			if (placeObject.names().contains("params")) {
				params = placeObject.get("params").asObject();
			}

			AdManager.Place place = getPlace(nameString);

			// A "pie" place is keyed by its banner, e.g. bannerId "42" gives "pie|42". Without
			// params the name stays "pie", which no provider serves, so the place is skipped.
			if (PIE.equals(providerName) && params != null) {
				providerName = PIE_PREFIX + params.get("bannerId").asString();
			}

			IAdProvider provider;

			// An existing instance is never recreated, and this place's params still go to that
			// shared instance.
			if (providers.containsKey(providerName)) {
				provider = providers.get(providerName);
			} else {
				provider = createProvider(providerName);
				if (provider == null) {
					Logger.trace("[ad] AdCampaign.parseConfig(): provider", providerName, "does not exist");
					continue;
				}
				providers.put(providerName, provider);
			}

			Logger.trace("[ad] AdCampaign.parseConfig(): provider", providerName, "place", place);


			// A provider that serves several places is recorded once.
			if (!relatedProviders.contains(providerName)) {
				relatedProviders.add(providerName);
			}

			provider.setPlaceParams(place, params);

		}
	}

	/**
	 * Drops this campaign's reference to the shared map and empties its name list. The provider
	 * instances are not destroyed here, and other holders of the map keep it.
	 */
	public void destroy() {
		providers = null;
		relatedProviders.clear();
	}

	public String getName() {
		return name;
	}

	String getNextCampaignName() {
		return nextCampaignName;
	}

	/**
	 * Returns the first related provider, in config order, whose hasPlace accepts the place, or
	 * null. Example: with only "veldarix" recorded, FOOTER gives null, because that provider
	 * serves only ROW and SHEET.
	 */
	IAdProvider getProvider(AdManager.Place place) {
		Logger.trace("[ad] AdCampaign.getProvider()", name, place, Arrays.toString(relatedProviders.toArray()));

		for (String providerName : relatedProviders) {
			IAdProvider provider = providers.get(providerName);
			Logger.trace("[ad] AdCampaign.getProvider() hasPlace =", name, provider.hasPlace(place));
			if (provider.hasPlace(place)) {
				return provider;
			}
		}

		return null;
	}

	/**
	 * Returns the live list, so any change the caller makes alters this campaign's routing.
	 */
	public List<String> getRelatedProviderNames() {
		return relatedProviders;
	}

	/**
	 * Any Empty provider returns Empty at once; otherwise any Loading gives Loading, else Loaded.
	 * Example: Loaded, Loading, Empty gives Empty, and Loaded, Loading gives Loading. With no
	 * related providers the result is Loaded.
	 */
	public IAdProvider.Status getStatus() {

		IAdProvider.Status status = IAdProvider.Status.Loaded;

		for (String providerName : relatedProviders) {
			IAdProvider provider = providers.get(providerName);
			switch (provider.getStatus()) {
				case Loading:
					status = IAdProvider.Status.Loading;
					break;
				case Empty:
					return IAdProvider.Status.Empty;
			}
		}

		return status;
	}

	void saveNextCampaignName(String nextCampaignName) {
		this.nextCampaignName = nextCampaignName;
	}
}
