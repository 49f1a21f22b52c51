/*
 * Serves ads in the ROW and SHEET placements through SDK zone views and turns SDK callbacks into
 * status changes, click reports and add-to-list item names. The constructor starts the SDK with
 * forwarders bound to this instance and, once per process, mirrors product list changes to the SDK
 * list manager. Availability reports go through updateAdState, which also records the value in a
 * static SessionStateListener and stops the zone views when ads run out. destroy hands that static
 * listener back to the SDK, so availability is still recorded after the instance is gone.
 */
package ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.veldarix.android.sdk.VeldaRix;
import com.veldarix.android.sdk.VeldaRixListManager;
import com.veldarix.android.sdk.core.atl.AddToListContent;
import com.veldarix.android.sdk.core.atl.AddToListItem;
import com.veldarix.android.sdk.ui.messaging.AaSdkSessionListener;
import com.veldarix.android.sdk.ui.messaging.AdContentListener;
import com.veldarix.android.sdk.ui.view.AaZoneView;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.utils.DaysUtils;

import com.eclipsesource.json.JsonObject;

import app.ads.AdManager.AdPlacement;
import app.ads.AdUnit.AdStatus;

import config.Validators;

import com.jalvino.android.bmp.log.Logger;

import analytics.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * VeldaRix ad handler.
 */
public class VeldaRixProvider extends AdProvider {

    /**
     * Shared by all instances; its hasAds value outlives any provider and lets a new one start as
     * Loaded before the SDK reports again.
     */
    private static final SessionStateListener sessionListener = new SessionStateListener();

    /**
     * Static guard so several providers in one process register the product listener only once.
     */
    private static boolean productListenerAdded = false;

    private AaZoneView rowZoneView;
    private AaZoneView sheetZoneView;
    /**
     * One listener object is kept so the same instance is passed to every onStart and onStop of
     * the zone views.
     */
    private final AdContentListener contentListener = this::onAddToListContent;

    public VeldaRixProvider(Context context) {
        super(context, "veldarix");
        //
        //  estimate view availability
        //
        if (sessionListener.hasAds) {
            status = AdStatus.Loaded;
        }
        //
        //  settings
        //
        VeldaRix.INSTANCE.withAppId("YOUR_VELDARIX_APP_ID")
                .inEnv(Validators.environment)
                .setSdkEventListener(new SdkEventForwarder(this))
                .setSdkSessionListener(new SdkSessionForwarder(this))
                .start(context);
        //
        //  add to list event listeners
        //
        registerProductListener();
    }

    /**
     * Registers the list event listener once per process. It holds no provider reference.
     */
    private static void registerProductListener() {
        if (productListenerAdded) {
            return;
        }
        productListenerAdded = true;
        // Each callback passes the product's list and unique value to the matching list manager
        // call.
        TProduct.addEventListener(new TProduct.ProductEventListener() {
            @Override
            public void addedToList(TProduct product) {
                VeldaRixListManager.INSTANCE.itemAddedToList(product.list,
                        product.unique);
            }

            @Override
            public void crossedOffList(TProduct product) {
                VeldaRixListManager.INSTANCE.itemCrossedOffList(product.list,
                        product.unique);
            }

            @Override
            public void deletedFromList(TProduct product) {
                VeldaRixListManager.INSTANCE.itemDeletedFromList(product.list,
                        product.unique);
            }
        });
    }

    public static void dispatchNextAdEvent(VeldaRixProvider provider, String zoneId, String event) {
        provider.onNextAdEvent(zoneId, event);
    }

    public static void dispatchHasAds(VeldaRixProvider provider, boolean hasAds, List ads) {
        provider.updateAdState(hasAds, ads);
    }

    //  region  ZoneView
    private AaZoneView createZoneView(String zoneId) {
        // The zone view fills its parent and is initialised with its zone id before it is
        // returned.
        AaZoneView zoneView = new AaZoneView(context);
        zoneView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        zoneView.init(zoneId);
        return zoneView;
    }

    /**
     * Stops both views and drops them. The next getAdView call builds fresh ones.
     */
    private void stopZoneViews() {
        if (rowZoneView != null) {
            rowZoneView.onStop(contentListener);
            rowZoneView = null;
        }
        if (sheetZoneView != null) {
            sheetZoneView.onStop(contentListener);
            sheetZoneView = null;
        }
    }

    //  endregion

    //  region events
    private void onAddToListContent(String zoneId, AddToListContent content) {
        // Each item is acknowledged as it is read, and all titles go to the callback in one call,
        // in item order; with no items the callback still gets an empty array.
        List<AddToListItem> items = content.getItems();
        List<String> itemNames = new ArrayList<>();
        for (AddToListItem item : items) {
            Logger.d("[ad] AddToListItem: " + item.getTitle());
            content.itemAcknowledge(item);
            itemNames.add(item.getTitle());
        }
        if (callback != null) {
            callback.onAdLoaded(this, itemNames.toArray(new String[0]));
        }
    }

    private void onNextAdEvent(String zoneId, String event) {
        Logger.d("[ad] VeldaRixProvider.onNextAdEvent()", zoneId, event);
        // Events other than "click" are only logged, and clicks are dropped when no listener is
        // set.
        if (event.equals("click") && listener != null) {
            listener.onAdClick(this);
        }
    }

    private void updateAdState(boolean hasAds, List ads) {
        // Example: a true report while status is Empty sets Loaded, logs "ready", stores true
        // statically and posts one event; a second true report returns at the equality check
        // without logging.
        AdStatus newStatus = hasAds ? AdStatus.Loaded : AdStatus.Empty;
        Logger.d("[ad] VeldaRixProvider.onHasAdsToServe() value =", hasAds);
        if (status == newStatus) {
            return;
        }
        status = newStatus;
        HashMap params = new HashMap<>();
        params.put("time", DaysUtils.getCurrentTime());
        Analytics.logEvent(name + (hasAds ? " ready" : " no content"), params);
        sessionListener.hasAds = hasAds;
        // Losing ads releases both zone views, so the next getAdView builds new ones.
        if (status == AdStatus.Empty) {
            stopZoneViews();
        }
        postStatusEvent();
    }
    //  endregion

    @Override
    public boolean hasPlace(AdPlacement placement) {
        switch (placement) {
            case ROW:
            case SHEET:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void load(AdPlacement placement, JsonObject json) {
    }

    /** Only one zone view is active at a time:
     * showing one placement stops and releases the zone view of the other.
     */
    @Override
    public View getAdView(AdPlacement placement) {
        // The params are logged as a "shown" event for ROW or SHEET only.
        HashMap params = new HashMap<>();
        params.put("place", placement.name());
        params.put("time", DaysUtils.getCurrentTime());

        switch (placement) {
            case ROW:
                if (rowZoneView == null) {
                    // Reused across calls until it is stopped and dropped; each placement has its
                    // own fixed zone id.
                    rowZoneView = createZoneView("100734");
                    rowZoneView.setTag("row");
                }
                if (sheetZoneView != null) {
                    sheetZoneView.onStop(contentListener);
                    sheetZoneView = null;
                }
                rowZoneView.onStart(contentListener);
                Analytics.logEvent(name + " shown", params);
                // Activated only when the last known availability is true, but the view is
                // returned either way.
                if (sessionListener.hasAds) {
                    rowZoneView.setActivated(true);
                }
                return rowZoneView;
            case SHEET:
                if (sheetZoneView == null) {
                    sheetZoneView = createZoneView("100735");
                    sheetZoneView.setTag("sheet");
                }
                if (rowZoneView != null) {
                    rowZoneView.onStop(contentListener);
                    rowZoneView = null;
                }
                sheetZoneView.onStart(contentListener);
                Analytics.logEvent(name + " shown", params);
                if (sessionListener.hasAds) {
                    sheetZoneView.setActivated(true);
                }
                return sheetZoneView;
            default:
                return null;
        }
    }

    @Override
    public void destroy() {
        // Zone views are stopped and the click listener cleared, then the SDK session listener is
        // pointed at the static SessionStateListener instead of this instance's forwarder.
        stopZoneViews();
        listener = null;
        VeldaRix.INSTANCE.setSdkSessionListener(sessionListener);
        super.destroy();
    }

    @Override
    public void onStart() {
        // Only views still held are restarted; views dropped by stopZoneViews are rebuilt in
        // getAdView.
        if (rowZoneView != null) {
            rowZoneView.onStart(contentListener);
        }
        if (sheetZoneView != null) {
            sheetZoneView.onStart(contentListener);
        }
    }


    @Override
    public void onStop() {
        // Unlike stopZoneViews, the views are kept so onStart can restart the same ones.
        if (rowZoneView != null) {
            rowZoneView.onStop(contentListener);
        }
        if (sheetZoneView != null) {
            sheetZoneView.onStop(contentListener);
        }
    }

    //  region keep availability state static
    private static class SessionStateListener implements AaSdkSessionListener {

        /**
         * Read by each constructor and getAdView; written while this listener is installed in the
         * SDK and by updateAdState.
         */
        private boolean hasAds = false;

        @Override
        public void onHasAdsToServe(boolean b, List list) {
            hasAds = b;
        }
    }
    //  endregion
}
