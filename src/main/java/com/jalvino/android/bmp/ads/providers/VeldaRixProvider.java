/*
 * Serves the ROW and SHEET places through the VeldaRix SDK, creating one zone view per place on
 * demand. The constructor starts the SDK with two listeners and then asks once whether ads are
 * available. The session listener turns each answer into Loaded or Empty, and the event listener
 * asks again whenever the SDK announces the next ad. Only one zone view is live at a time:
 * requesting one place stops and drops the other, and an Empty status drops both. Content
 * delivered to a started view reaches aaListener, which forwards it to the click listener as a
 * JSON string or null.
 */
package com.jalvino.android.bmp.ads.providers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.veldarix.android.sdk.VeldaRix;
import com.veldarix.android.sdk.ui.messaging.AaSdkContentListener;
import com.veldarix.android.sdk.ui.messaging.AaSdkEventListener;
import com.veldarix.android.sdk.ui.messaging.AaSdkSessionListener;
import com.veldarix.android.sdk.ui.model.AdContentPayload;
import com.veldarix.android.sdk.ui.view.AaZoneView;
import com.jalvino.android.bmp.ads.AdManager;
import com.jalvino.android.bmp.log.Logger;
import com.jalvino.android.bmp.utils.DaysUtils;
import com.eclipsesource.json.JsonObject;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class VeldaRixProvider extends BaseProvider {
	private static final String ROW_ZONE_ID = "100734";
	private static final String SHEET_ZONE_ID = "100735";
	private static final String APP_ID = "YOUR_VELDARIX_APP_ID";
	private static final String NAME = "veldarix";
	private AaZoneView rowView;

	private AaZoneView sheetView;

	/**
	 * Mirrors the last availability answer that changed the status; getAdView activates the view
	 * it returns only when this is true.
	 */
	private boolean hasAdsToServe;
	private AaSdkContentListener aaListener = new AaSdkContentListener() {
		@Override
		public void onContentAvailable(String zoneId, AdContentPayload cp) {
			JSONArray jArray = null;
			// type 0 carries products to add to the list
			if (cp.getType() == 0) {
				// acknowledge runs only after the items are forwarded. A missing
				// "add_to_list_items" array throws JSONException, which is printed, and that
				// content stays unacknowledged.
				try {
					jArray = cp.getPayload().getJSONArray("add_to_list_items");
					if (clickListener != null) {
						clickListener.onAdClick(VeldaRixProvider.this, jArray.toString());
					}
					cp.acknowledge();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Any other content type forwards a null item string.
				if (clickListener != null) {
					clickListener.onAdClick(VeldaRixProvider.this, null);
				}
			}
		}
	};

	public VeldaRixProvider(Context context) {
		super(context, "veldarix");

		hasAdsToServe = false;

		VeldaRix.init()
				.withAppId(APP_ID)
				.inEnv(true)
				.setSdkEventListener(new AaSdkEventListener() {
					@Override
					public void onNextAdEvent(String zoneId, String nextActiveAt) {
						Logger.trace("[ad] VeldaRixProvider.onNextAdEvent()", zoneId, nextActiveAt);
						// Each announced ad triggers a new availability query, whose answer
						// arrives in onHasAdsToServe.
						VeldaRix.hasAdsToServe();
					}
				})
				.setSdkSessionListener(new AaSdkSessionListener() {
					@Override
					public void onHasAdsToServe(boolean hasAdsToServe) {
						Status newStatus = hasAdsToServe ? Status.Loaded : Status.Empty;
						Logger.trace("[ad] VeldaRixProvider.onHasAdsToServe() value =", hasAdsToServe);
						// A repeated answer leaves hasAdsToServe unchanged and posts no event.
						if (status == newStatus) {
							return;
						}
						status = newStatus;
						HashMap<String, String> fFlurryEventParams = new HashMap<String, String>();
						fFlurryEventParams.put("time", DaysUtils.getCurrentTime());
						FlurryAgent.logEvent(VeldaRixProvider.this.name + (hasAdsToServe ? " ready" : " no content"), fFlurryEventParams);

						VeldaRixProvider.this.hasAdsToServe = hasAdsToServe;

						// Losing ads stops and drops both zone views, so later getAdView calls
						// build fresh ones.
						if (status == Status.Empty) {
							clear();
						}
						notifyAboutUpdate();
					}
				}).start(context);


		// Initial query; the status stays Loading until the session listener answers.
		VeldaRix.hasAdsToServe();
	}

	/**
	 * Stops each existing zone view with aaListener before dropping its reference.
	 */
	private void clear() {
		if (rowView != null) {
			rowView.onStop(aaListener);
			rowView = null;
		}

		if (sheetView != null) {
			sheetView.onStop(aaListener);
			sheetView = null;
		}
	}

	/**
	 * The new view fills its parent in both directions and is bound to the given zone id.
	 */
	private AaZoneView initView(String zoneId) {
		AaZoneView zoneView = new AaZoneView(context);
		zoneView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		zoneView.init(zoneId);

		return zoneView;
	}

	@Override
	public void destroy() {
		clear();

		// Clears the session listener so that SDK answers no longer change this instance after
		// destroy.
		VeldaRix.init().setSdkSessionListener(null);

		clickListener = null;
		super.destroy();
	}

	@Override
	public View getAdView(AdManager.Place place) {
		// These parameters record the requested place and time, but they are logged only for ROW
		// and SHEET.
		HashMap<String, String> fFlurryEventParams = new HashMap<>();
		fFlurryEventParams.put("place", place.name());
		fFlurryEventParams.put("time", DaysUtils.getCurrentTime());

		switch (place) {
			case ROW:
				if (rowView == null) {
					rowView = initView(ROW_ZONE_ID);
					rowView.setTag("row");
				}

				// Showing ROW stops and drops the sheet view, and SHEET does the reverse, so each
				// switch rebuilds the view. Example: ROW, then SHEET, then ROW creates three
				// views.
				if (sheetView != null) {
					sheetView.onStop(aaListener);
					sheetView = null;
				}

				// Started on every call, even when the view is reused, and each call logs a Flurry
				// "shown" event.
				rowView.onStart(aaListener);
				FlurryAgent.logEvent(name + " shown", fFlurryEventParams);

				// Without ads the view is returned but left unactivated.
				if (hasAdsToServe) {
					rowView.setActivated(true);
				}

				return rowView;
			case SHEET:
				if (sheetView == null) {
					sheetView = initView(SHEET_ZONE_ID);
					sheetView.setTag("sheet");
				}

				if (rowView != null) {
					rowView.onStop(aaListener);
					rowView = null;
				}

				sheetView.onStart(aaListener);
				FlurryAgent.logEvent(name + " shown", fFlurryEventParams);

				if (hasAdsToServe) {
					sheetView.setActivated(true);
				}

				return sheetView;
		}


		// Any other place, such as FOOTER, gets null, matching hasPlace.
		return null;
	}

	@Override
	public ArrayList<String> getPlaceArray() {
		ArrayList<String> places = new ArrayList<>();
		places.add(AdManager.Place.ROW.name());
		places.add(AdManager.Place.SHEET.name());
		return places;
	}

	@Override
	public boolean hasPlace(AdManager.Place place) {
		switch (place) {
			case ROW:
			case SHEET:
				return true;
		}

		return false;
	}

	@Override
	public void onStart() {
		if (rowView != null) {
			rowView.onStart(aaListener);
		}

		if (sheetView != null) {
			sheetView.onStart(aaListener);
		}
	}

	@Override
	public void onStop() {
		if (rowView != null) {
			rowView.onStop(aaListener);
		}

		if (sheetView != null) {
			sheetView.onStop(aaListener);
		}

	}

	@Override
	public void setPlaceParams(AdManager.Place place, JsonObject params) {

	}

}
