/*
 * Serves HTML banners per placement. load stores a campaign built from the params under a key of
 * provider name and bannerId, then fetches its banner through the API unless the campaign already
 * has one. A successful fetch is stored through TBanner and posts a status event. getAdView
 * renders the campaign's current banner in a new transparent WebView with JavaScript on and
 * records the show on the campaign. A timer then keeps the newest view while it is attached and
 * destroys it once detached.
 */
package ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.webkit.WebView;

import com.jalvino.android.bmp.db.tables.TBanner;
import com.jalvino.android.bmp.db.tables.TBannerCampaign;
import com.jalvino.android.bmp.utils.Timer;

import java.util.Arrays;
import java.util.HashMap;

import app.ads.AdManager.AdPlacement;
import app.api.ApiCallback;
import app.api.ApiRequests;
import com.eclipsesource.json.JsonObject;
import com.jalvino.android.bmp.log.Logger;

public class PieBannerProvider extends AdProvider
{
	/**
	 * One campaign per placement; calling load again for the same placement replaces the earlier
	 * entry.
	 */
	private HashMap<AdPlacement, TBannerCampaign> campaigns;
	private WebView webView;
	// keeps the web view alive while it is attached, destroys it once detached
	private Timer refreshTimer = new Timer() {
		@Override
		public void onFinish() {
			if (webView != null) {
				if (webView.getParent() != null) {
					// While the view stays attached the timer keeps restarting, so the detached
					// view is destroyed on the first finish after it leaves the layout.
					refreshTimer.restart();
				} else {
					webView.destroy();
					webView = null;
				}
			}
		}
	};
	
	public PieBannerProvider(Context context, String name)
	{
		super(context, name);
		Logger.d("[ad] PieProvider.constractor()", name);
		campaigns = new HashMap<>();
	}

	/**
	 * Errors are only logged, so the placement keeps lacking a banner and getStatus keeps
	 * returning Loading.
	 */
	private ApiCallback loadListener = new ApiCallback()
	{
		@Override
		protected void onError(int code, String msg, JsonObject json)
		{
			Logger.d("[ad] PieProvider.loadBannerListener code =", code, "msg =", msg);
		}

		@Override
		protected void onSuccess(JsonObject json)
		{
			TBanner.createOrUpdate(json);
			// The event is posted after the banner is stored, so receivers that query status see
			// the stored banner.
			postStatusEvent();
		}
	};
	
	private void loadBanner(TBannerCampaign campaign)
	{
		Logger.d("[ad] PieProvider.loadBanner()", campaign.hasBanner());
		// A campaign that already holds a banner needs no request, so loading the same campaign
		// again sends nothing.
		if (campaign.hasBanner())
			return;

		ApiRequests.loadBanner(loadListener, campaign.bannerID);
	}

	@Override
	public void onStart()
	{

	}

	@Override
	public void onStop()
	{

	}

	@Override
	public boolean hasPlace(AdPlacement placement)
	{
		Logger.d("[ad] PieProvider.hasPlace", placement, Arrays.toString(campaigns.keySet().toArray()));
		// Both checks are needed: a placement can have a campaign whose banner has not arrived
		// yet.
		return campaigns.containsKey(placement) && campaigns.get(placement).getBannerForShow() != null;
	}

	@Override
	public View getAdView(AdPlacement placement)
	{
		TBannerCampaign campaign = campaigns.get(placement);
		if (campaign == null)
			return null;

		TBanner banner = campaign.getBannerForShow();
		if (banner == null)
			return null;

		// Each call builds a new WebView and replaces the field. An earlier one that is no longer
		// attached is destroyed first; only the newest one is seen by the timer and by destroy.
		if (webView != null && webView.getParent() == null) {
			webView.destroy();
		}
		webView = new WebView(context);
		webView.setBackgroundColor(0x00);
		webView.getSettings().setJavaScriptEnabled(true);
		// The debugging switch is static and applies to every WebView in the process, and it is
		// turned on only in debuggable builds.
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		// The body is loaded as UTF-8 HTML with a null base URL.
		webView.loadDataWithBaseURL(null, banner.body, "text/html", "UTF-8", null);
		webView.setTag(banner.idx);

		// The show is recorded when the view is built, not when it appears on screen.
		TBannerCampaign.changeBannerConfigAfterShow(campaign);
		// An already running timer is left as it is, so repeated calls do not restart it.
		if (!refreshTimer.isStarted()) {
			refreshTimer.start(name, 10000L, 1);
		}

		return webView;
	}

	@Override
	public void load(AdPlacement placement, JsonObject params)
	{
		Logger.d("[ad] PieProvider.setPlaceParams()", placement, params);
		// params must hold bannerId as a string value, otherwise the call throws.
		String bannerId = params.get("bannerId").asString();
		// For example, name "side" and bannerId "7" give the key "side|7", so the same provider
		// and banner update one stored campaign.
		String key = name + "|" + bannerId;
		
		TBannerCampaign campaign = TBannerCampaign.createOrUpdate(key, params);
		campaigns.put(placement, campaign);
		Logger.d("[ad] PieProvider.setPlaceParams()", placement, Arrays.toString(campaigns.keySet().toArray()));

		loadBanner(campaign);
	}

	@Override
	public void destroy()
	{
		campaigns.clear();
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.destroy();
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public AdStatus getStatus()
	{
		// Any placement without a banner makes the whole provider Loading. With no placements, for
		// example right after destroy clears the map, the loop is skipped and Loaded is returned.
		for (AdPlacement placement : campaigns.keySet()) {
			if (campaigns.get(placement).getBannerForShow() == null) {
				return AdStatus.Loading;
			}
		}
		return AdStatus.Loaded;
	}
}
