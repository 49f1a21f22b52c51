/*
 * Shows one Appodeal banner in the footer placement. The constructor inflates a template that
 * holds the banner container, tags it with the provider name, configures and initializes the
 * Appodeal SDK for banners against the app's current activity, and registers callbacks. Those
 * callbacks log, report analytics events named after the provider, forward clicks, and set status
 * to Loaded or Empty. getAdView returns the same inflated view on each call.
 */
package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.PinkiePie;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.jalvino.android.bmp.MainActivity;
import com.jalvino.android.bmp.R;
import com.jalvino.android.bmp.utils.DaysUtils;

import java.util.HashMap;

import app.ads.AdManager.AdPlacement;
import analytics.Analytics;
import app.core.AppManager;
import com.eclipsesource.json.JsonObject;
import com.jalvino.android.bmp.log.Logger;

public class AppodealBannerProvider extends AdProvider
{
	/**
	 * Bound to the main looper, so RefreshRunnable runs on the UI thread whatever thread calls
	 * getAdView.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private View bannerView;

	public AppodealBannerProvider(Context context, String name)
	{
		super(context, name);
		bannerView = LayoutInflater.from(context).inflate(R.layout.tmpl_appodeal_banner, null);
		bannerView.setTag(name);

		// The view id and the 728x90 flag are set before initialize, and the id points at the
		// container inside the inflated template.
		Appodeal.setBannerViewId(R.id.appodealBannerView);
		Appodeal.set728x90Banners(true);
		Appodeal.initialize(AppManager.instance.activity, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER);

		Appodeal.setBannerCallbacks(new BannerCallbacks() {
			void logEvent(String name)
			{
				Logger.d("[ad] AppodealProvider bannerEvent =", name);
			}

			@Override
			public void onBannerClicked()
			{
				logEvent("onBannerClicked");
				// The click listener is optional, and after destroy it is null, so clicks are then
				// only logged and counted.
				if (listener != null) {
					listener.onAdClick(AppodealBannerProvider.this);
				}
				HashMap<String, Object> stats = new HashMap<>();
				stats.put("time", DaysUtils.getCurrentTime());
				// Here name is the provider's field, not the parameter of logEvent, so a provider
				// named "footer" logs "footer click".
				Analytics.logEvent(name + " click", stats);
			}

			@Override
			public void onBannerExpired()
			{
			}

			@Override
			public void onBannerFailedToLoad()
			{
				logEvent("onBannerFailedToLoad");
				HashMap<String, Object> stats = new HashMap<>();
				stats.put("time", DaysUtils.getCurrentTime());
				Analytics.logEvent(name + " fail", stats);

				// An event is posted only on a change: two failures in a row post once, and a
				// failure after a load posts again.
				if (status != AdStatus.Empty) {
					status = AdStatus.Empty;
					postStatusEvent();
				}
			}

			@Override
			public void onBannerLoaded(int height, boolean isPrecache)
			{
				// The height arrives in dp, as the log format shows; isPrecache is not used here.
				logEvent(String.format("onBannerLoaded, %ddp", height));
				// Same rule as on failure: repeated loads while already Loaded post nothing.
				// Status is changed only by these callbacks, never by load.
				if (status != AdStatus.Loaded) {
					status = AdStatus.Loaded;
					postStatusEvent();
				}
			}

			@Override public void onBannerShowFailed()
			{
			}

			@Override
			public void onBannerShown()
			{
				logEvent("onBannerShown");
				HashMap<String, Object> stats = new HashMap<>();
				stats.put("time", DaysUtils.getCurrentTime());
				Analytics.logEvent(name + " shown", stats);
			}
		});
	}

	public static void runPinkiePie()
	{
		invokePinkiePie();
	}

	private static void invokePinkiePie()
	{
		MainActivity activity = AppManager.instance.activity;
		PinkiePie.DianePieNull();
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
		// Only the footer placement is served by this provider.
		return placement == AdPlacement.FOOTER;
	}

	@Override
	public View getAdView(AdPlacement placement)
	{
		if (placement == AdPlacement.FOOTER && bannerView != null) {
			// A view with no parent is not attached anywhere, so a refresh is queued only then and
			// not while the banner is already on screen.
			if (bannerView.getParent() == null) {
				mainHandler.post(new RefreshRunnable());
			}
			return bannerView;
		}
		return null;
	}

	@Override
	public void load(AdPlacement placement, JsonObject params)
	{

	}

	@Override
	public void destroy()
	{
		// After destroy, bannerView is null and getAdView returns null for every placement.
		if (bannerView != null) {
			Appodeal.hide(AppManager.instance.activity, Appodeal.BANNER_VIEW);
			bannerView = null;
		}
		super.destroy();
	}
}
