/*
 * Shows the Appodeal banner, only in the FOOTER place. The constructor inflates a layout for the
 * banner, configures and initializes the Appodeal SDK for banners against
 * AppManager.instance.main, and registers banner callbacks. Load results switch the inherited
 * status between Loaded and Empty and post an update only on a change, while clicks, failures and
 * shown events go to Flurry. getAdView asks the SDK to show the banner while the view is not
 * attached, onStart resumes banners, and destroy hides the banner and drops the view.
 */
package com.jalvino.android.bmp.ads.providers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.jalvino.android.bmp.ads.AdManager;
import com.jalvino.android.bmp.log.Logger;
import com.jalvino.android.bmp.managers.AppManager;
import com.jalvino.android.bmp.utils.DaysUtils;
import com.jalvino.bmap.R;
import com.eclipsesource.json.JsonObject;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppodealProvider extends BaseProvider {
	private View adView;

	public AppodealProvider(Context context, String name) {
		super(context, name);

		// Inflated with no parent; the caller of getAdView attaches it.
		adView = LayoutInflater.from(context).inflate(R.layout.appodeal, null);
		adView.setTag(name);

		Appodeal.disableNetwork(context, "cheetah");
		Appodeal.disableLocationPermissionCheck();

		Appodeal.setBannerViewId(R.id.appodealBannerView);
		Appodeal.set728x90Banners(true);

		// Initialization uses the main activity held by AppManager and requests the BANNER ad type
		// only.
		Appodeal.initialize(AppManager.instance.main, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER, true);

		Appodeal.setBannerCallbacks(new BannerCallbacks() {

			@Override
			public void onBannerClicked() {
				showToast("onBannerClicked");

				// The listener may not be set yet when a click arrives, so it is checked before
				// use.
				if (clickListener != null) {
					clickListener.onAdClick(AppodealProvider.this, null);
				}

				Map<String, String> fFlurryEventParams = new HashMap<>();
				fFlurryEventParams.put("time", DaysUtils.getCurrentTime());
				FlurryAgent.logEvent(name + " click", fFlurryEventParams);
			}

			@Override
			public void onBannerExpired() {

			}

			@Override
			public void onBannerFailedToLoad() {
				showToast("onBannerFailedToLoad");

				Map<String, String> fFlurryEventParams = new HashMap<>();
				fFlurryEventParams.put("time", DaysUtils.getCurrentTime());
				FlurryAgent.logEvent(name + " fail", fFlurryEventParams);

				// Repeated failures while already Empty are logged but post no further event.
				if (status == Status.Empty) {
					return;
				}

				status = Status.Empty;
				notifyAboutUpdate();

			}

			@Override
			public void onBannerLoaded(int height, boolean isPrecache) {
				// Example: a height of 50 logs "onBannerLoaded, 50dp". isPrecache is not used.
				showToast(String.format("onBannerLoaded, %ddp", height));

				if (status == Status.Loaded) {
					return ;
				}

				status = Status.Loaded;

				notifyAboutUpdate();
			}

			@Override
			public void onBannerShowFailed() {

			}

			@Override
			public void onBannerShown() {
				showToast("onBannerShown");
				Map<String, String> fFlurryEventParams = new HashMap<>();
				fFlurryEventParams.put("time", DaysUtils.getCurrentTime());

				FlurryAgent.logEvent(name + " shown", fFlurryEventParams);
			}

			// Writes the event text to the trace log; no toast is shown.
			void showToast(String text) {
				Logger.trace("[ad] AppodealProvider bannerEvent =", text);
			}

		});


	}

	@Override
	public void destroy() {
		if (adView != null) {
			// The banner is hidden through the SDK; the view is not removed from its parent here.
			Appodeal.hide(AppManager.instance.main, Appodeal.BANNER_VIEW);
			adView = null;
		}
		super.destroy();
	}

	@Override
	public View getAdView(AdManager.Place place) {
		if (place != AdManager.Place.FOOTER) {
			return null;
		}

		if (adView == null) {
			return null;
		}

		// While the view is unattached the SDK is asked to show the banner. Once the view is
		// attached, later calls just return the same view.
		if (adView.getParent() == null) {
			Appodeal.show(AppManager.instance.main, Appodeal.BANNER_VIEW);
		}

		return adView;
	}

	@Override
	public ArrayList<String> getPlaceArray() {
		ArrayList<String> places = new ArrayList<>();
		places.add(AdManager.Place.FOOTER.name());
		return places;
	}

	@Override
	public boolean hasPlace(AdManager.Place place) {
		return (place == AdManager.Place.FOOTER);
	}

	@Override
	public void onStart() {
		// Only banners are resumed, and onStop does nothing.
		Appodeal.onResume(AppManager.instance.main, Appodeal.BANNER);
	}

	@Override
	public void onStop() {

	}

	@Override
	public void setPlaceParams(AdManager.Place place, JsonObject params) {

	}

}
