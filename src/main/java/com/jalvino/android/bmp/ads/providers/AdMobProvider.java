/*
 * Shows one AdMob smart banner, only in the FOOTER place. The constructor builds the AdView,
 * attaches a listener and starts loading at once. Load results switch the inherited status between
 * Loaded and Empty, and an update is posted through notifyAboutUpdate only when the status
 * actually changes. Every load, failure and open is logged to Flurry with the current time.
 * destroy detaches and releases the view, after which getAdView returns null.
 */
package com.jalvino.android.bmp.ads.providers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalvino.android.bmp.ads.AdManager;
import com.jalvino.android.bmp.ads.IAdViewListener;
import com.jalvino.android.bmp.configs.FlavorConfig;
import com.jalvino.android.bmp.utils.DaysUtils;
import com.eclipsesource.json.JsonObject;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdMobProvider extends BaseProvider {

	private AdView adView;

	public AdMobProvider(Context context) {
		super(context, "admob");

		adView = new AdView(context);
		adView.setAdSize(AdSize.SMART_BANNER);
		// The banner unit id comes from the build flavor config.
		adView.setAdUnitId(FlavorConfig.getAdmobBannerUnitId());

		adView.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Map<String, String> fFlurryEventParams = new HashMap<>();
				fFlurryEventParams.put("time", DaysUtils.getCurrentTime());
				fFlurryEventParams.put("errorCode", String.valueOf(errorCode));
				FlurryAgent.logEvent(name + " fail", fFlurryEventParams);

				// Repeated failures while already Empty are still logged but post no further
				// event.
				if (status == Status.Empty) {
					return;
				}

				status = Status.Empty;
				notifyAboutUpdate();
			}

			@Override
			public void onAdLoaded() {
				Map<String, String> fFlurryEventParams = new HashMap<>();
				fFlurryEventParams.put("time", DaysUtils.getCurrentTime());
				FlurryAgent.logEvent(name + " loaded", fFlurryEventParams);

				if (status == Status.Loaded) {
					return;
				}

				status = Status.Loaded;

				notifyAboutUpdate();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				Map<String, String> fFlurryEventParams = new HashMap<>();
				fFlurryEventParams.put("time", DaysUtils.getCurrentTime());
				FlurryAgent.logEvent(name + " click", fFlurryEventParams);
			}

		});

		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);
		// Tags the view with the provider name, "admob".
		adView.setTag(name);
	}

	@Override
	public void destroy() {
		if (adView != null) {
			// Removes the view from whatever ViewGroup holds it before releasing it, so no layout
			// keeps a destroyed view.
			if (adView.getParent() != null) {
				((ViewGroup) adView.getParent()).removeView(adView);
			}
			adView.destroy();
			adView = null;

		}

		super.destroy();
	}

	@Override
	public View getAdView(AdManager.Place place) {
		// FOOTER gets the single banner view, and every other place gets null.
		return (place == AdManager.Place.FOOTER) ? adView : null;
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

	}

	@Override
	public void onStop() {

	}

	@Override
	public void setOnAdViewListener(IAdViewListener listener) {
		super.setOnAdViewListener(listener);

		// A click forwards a null url to the stored listener. The view must still exist, and the
		// listener passed in must be non-null, because the click handler calls it unchecked.
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickListener.onAdClick(AdMobProvider.this, null);
			}
		});
	}

	/**
	 * Config params are ignored for AdMob.
	 */
	@Override
	public void setPlaceParams(AdManager.Place place, JsonObject params) {
		
	}

}
