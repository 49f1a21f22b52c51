/*
 * Wraps OpenIAB billing: a static singleton builds an OpenIabHelper for Google Play, starts its
 * asynchronous setup, and on success queries the store inventory. The returned inventory is
 * flattened into JSON keyed by sku_month, sku_year and sku_lifetime, stored through SharedData,
 * and the owned purchase tokens are then posted to the server. Failed setup, failed queries and
 * both outcomes of the receipt request all end in RightsManager.loadRights. Purchase and
 * subscription flows share the helper and one request code, so the host activity must forward its
 * results to handleActivityResult. Most methods depend on the helper field having finished setup
 * and on inventory having been loaded.
 */
package com.jalvino.android.bmp.inapp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.jalvino.android.bmp.events.InAppInventoryLoadedEvent;
import com.jalvino.android.bmp.log.Logger;
import com.jalvino.android.bmp.managers.RightsManager;
import com.jalvino.android.bmp.managers.SharedData;
import com.jalvino.android.bmp.net.Connect;
import com.jalvino.android.bmp.net.ConnectListener;
import com.jalvino.android.bmp.utils.DaysUtils;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.SkuManager;
import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class InAppManager {

    /**
     * Used for both one-time and subscription flows, so handleActivityResult cannot tell them
     * apart by request code.
     */
    private static final int RC_REQUEST = 10001;
    /**
     * Replaced by a new object on every init(Context, boolean) call; OnPurchaseFinishedListener
     * reads its helper field.
     */
    public static InAppManager instance;
    /**
     * Keys of the per-SKU JSON objects stored by saveSku and read back by createParameters,
     * getReceipt and getSubProductsIds.
     */
    private static String KEY_TOKEN = "token";
    private static String KEY_STATUS = "status";
    private static String KEY_PRODUCT_ID = "product_id";
    public static String KEY_PRICE = "price";
    public static String KEY_PRICE_AS_LONG = "priceAsLong";
    public static String KEY_PRICE_CURRENCY = "priceCurrency";

    private Context context;
    private OpenIabHelper helper;
    /**
     * Last inventory returned by the store; consumePurchases reads it, so it must not run before a
     * successful query.
     */
    private Inventory inventory;

    private IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            // Rights are still loaded on failure, so callers waiting on rights get a result even
            // without fresh store data.
            if (helper == null || result.isFailure()) {
                Logger.trace("[inapp] InAppManager.gotInventoryListener: Failed to query inventory: " + result);
                RightsManager.loadRights();
                return;
            }
            // Must precede sendReceipt, because createParameters reads the stored JSON back
            // through getInventory rather than using inv directly.
            saveInventory(inv);
            sendReceipt();
            // Posted right after the receipt request is started, so subscribers may see it before
            // rights are reloaded.
            EventBus.getDefault().post(new InAppInventoryLoadedEvent(result.getResponse()));
        }
    };

    /**
     * Both outcomes reload rights and ignore the response body, so a server error never blocks
     * rights loading.
     */
    private final ConnectListener sendReceiptListener = new ConnectListener() {
        @Override
        protected void onSuccess(JsonObject data) {
            RightsManager.loadRights();
        }

        @Override
        protected void onError(int code, String status, JsonObject data) {
            RightsManager.loadRights();
        }
    };

    /**
     * Builds {"products":[{"product_id":..,"token":..},...],"package_name":..} from the stored
     * inventory in SKU_KEYS order. An entry with no purchase lacks product_id and token;
     * getReceipt then fails inside its try and returns null, so only purchased SKUs are sent.
     * Returns null when nothing is stored or no SKU has a purchase, which sendReceipt treats as
     * nothing to send.
     */
    private JsonObject createParameters() {
        JsonObject inv = getInventory();
        if (inv.isEmpty()) {
            return null;
        }
        JsonObject parameters = new JsonObject();
        JsonArray products = new JsonArray();
        for (int i = 0; i < InAppConfig.SKU_KEYS.length; i++) {
            JsonObject receipt = getReceipt(inv.get(InAppConfig.SKU_KEYS[i]).asObject());
            if (receipt != null) {
                products.add(receipt);
            }
        }
        if (products.size() == 0) {
            return null;
        }
        parameters.add("products", products);
        parameters.add("package_name", context.getPackageName());
        return parameters;
    }

    /**
     * Asks SkuManager for every SKU mapped for the connected store; a NullPointerException, such
     * as one from a null helper, yields an empty list instead.
     */
    private List<String> getProducts() {
        Logger.trace("[inapp] InAppActivity.getProducts()", helper != null);
        try {
            return SkuManager.getInstance().getAllStoreSkus(helper.getConnectedAppstoreName());
        } catch (NullPointerException e) {
            Logger.trace("[inapp] InAppActivity.getProducts()", e.getStackTrace());
            return new ArrayList<String>(0);
        }
    }

    private JsonObject getReceipt(JsonObject p) {
        try {
            JsonObject receipt = new JsonObject();
            receipt.add(KEY_PRODUCT_ID, p.get(KEY_PRODUCT_ID));
            receipt.add(KEY_TOKEN, p.get(KEY_TOKEN));
            return receipt;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first call or forceInit starts billing setup; every call replaces instance with a fresh
     * object bound to the application context. When setup is skipped, the new object has no
     * helper, and purchase, subscribe and updateInventory build one lazily via initHelper.
     */
    public static InAppManager init(Context context, boolean forceInit) {
        Logger.trace("[inapp] InAppManager.init() instance is null =", instance == null);
        boolean needInit = (forceInit || instance == null);
        instance = new InAppManager();
        instance.context = context.getApplicationContext();
        if (needInit) {
            instance.init();
        }
        return instance;
    }

    private void init() {
        // Silences OpenIAB's own logging.
        org.onepf.oms.util.Logger.setLoggable(false);
        // Disposes any existing helper before creating another so two helpers are never bound at
        // once.
        if (helper != null) {
            Logger.trace("[inapp] InAppManager.init() helper.dispose");
            helper.dispose();
            helper = null;
        }
        initHelper();
    }

    private void initHelper() {
        Logger.trace("[inapp] InAppManager.initHelper()");
        // Must run before the builder, which reads InAppConfig.STORE_KEYS_MAP.
        InAppConfig.init();
        // Google Play is both the only available and the preferred store, and inventory checking
        // is switched on.
        OpenIabHelper.Options options = new OpenIabHelper.Options.Builder()
                .setCheckInventory(true)
                .addAvailableStoreNames("com.google.play")
                .addPreferredStoreName("com.google.play")
                .setStoreSearchStrategy(1)
                .setVerifyMode(2)
                .addStoreKeys(InAppConfig.STORE_KEYS_MAP)
                .build();
        helper = new OpenIabHelper(context, options);
        // Setup completes asynchronously; failure is logged to Flurry with the current time and
        // the result and then loads rights, success queries the inventory.
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Logger.trace("[inapp] InAppManager.initHelper(): Problem setting up in-app billing: " + result);
                    Map<String, String> params = new HashMap<>();
                    params.put("time", DaysUtils.getCurrentTime());
                    params.put("result", result.toString());
                    FlurryAgent.logEvent("inapp fail starting helper", params);
                    RightsManager.loadRights();
                    return;
                }
                Logger.trace("[inapp] InAppManager.initHelper() market =", helper.getConnectedAppstoreName());
                updateInventory();
            }
        });
    }

    /**
     * Always writes all three SKU entries, empty when the store has neither details nor a
     * purchase; for example an owned monthly subscription gives sku_month with price, priceAsLong,
     * priceCurrency, product_id, token and status, while sku_lifetime may be {}.
     */
    private void saveInventory(Inventory inventory) {
        Logger.trace("[inapp] InAppManager.saveInventory: inventory is null =", inventory == null);
        this.inventory = inventory;
        if (inventory != null) {
            Logger.trace("InAppManager.saveInventory: skus=", Arrays.toString(inventory.getAllOwnedSkus().toArray()));
        }
        JsonObject inventoryJson = new JsonObject();
        saveSku(inventoryJson, "sku_month", inventory);
        saveSku(inventoryJson, "sku_year", inventory);
        saveSku(inventoryJson, "sku_lifetime", inventory);
        Logger.trace("[inapp] InAppManager.saveInventory: ", inventoryJson.toString());
        SharedData.saveInventory(inventoryJson.toString());
    }

    /**
     * Price fields come from SkuDetails, product_id from the InAppConfig SKU mapping for skuKey,
     * and token and status from the Purchase.
     */
    private void saveSku(JsonObject inventoryJson, String skuKey, Inventory inventory) {
        JsonObject sku = new JsonObject();
        SkuDetails skuDetails = inventory.getSkuDetails(skuKey);
        Purchase purchase = inventory.getPurchase(skuKey);
        if (skuDetails != null) {
            sku.add(KEY_PRICE, skuDetails.getPrice());
            sku.add(KEY_PRICE_AS_LONG, skuDetails.getPriceAmountMicros());
            sku.add(KEY_PRICE_CURRENCY, skuDetails.getCurrency());
        }
        if (purchase != null) {
            sku.add(KEY_PRODUCT_ID, InAppConfig.getSkus().get(skuKey).asString());
            sku.add(KEY_TOKEN, purchase.getToken());
            sku.add(KEY_STATUS, purchase.getPurchaseState());
        }
        inventoryJson.add(skuKey, sku);
    }

    /**
     * Consumes each purchase in the last loaded inventory one by one; a failure on one is printed
     * and the loop moves on to the next.
     */
    public void consumePurchases() {
        List<Purchase> purchases = inventory.getAllPurchases();
        for (Purchase purchase : purchases) {
            try {
                helper.consume(purchase);
            } catch (IabException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the stored string on every call, so the result reflects the last saveInventory, not
     * the in-memory inventory field.
     */
    public JsonObject getInventory() {
        return JsonObject.readFrom(SharedData.getInventory());
    }

    /**
     * Returns a comma-joined list in the order of inv.names(), e.g. month and year both with
     * status 0 give "<month id>,<year id>"; an empty string when none qualify.
     */
    public String getSubProductsIds() {
        // из инвентори вытаскиваем, какие подписки уже оплачены (status = 0), и собираем список product id для них
        JsonObject inv = getInventory();
        Logger.trace("[inapp] InAppManager.getSubProductsIds() inventory =", inv);
        String productsIds = "";
        JsonObject skus = InAppConfig.getSkus();
        for (String skuKey : inv.names()) {
            JsonObject sku = inv.get(skuKey).asObject();
            if (sku.names().contains(KEY_STATUS) && sku.get(KEY_STATUS).asInt() == 0) {
                if (productsIds.length() != 0) {
                    productsIds += ",";
                }
                productsIds += skus.get(skuKey).asString();
            }
        }
        return productsIds;
    }

    /**
     * The host activity must call this from onActivityResult, or a launched purchase flow never
     * reaches its listener.
     */
    public void handleActivityResult(int requestCode, int responseCode, Intent data) {
        if (helper != null) {
            helper.handleActivityResult(requestCode, responseCode, data);
        }
    }

    /**
     * Launches a one-time purchase flow. Returns false without launching when the helper is
     * missing or reports no subscription support; a missing helper is rebuilt so a later call can
     * succeed.
     */
    public boolean purchase(final FragmentActivity activity, String id, OnPurchaseFinishedListener listener) {
        if (helper == null || !helper.subscriptionsSupported()) {
            Logger.trace("[inapp] InAppManager.purchase helper is null =", helper == null, "or not supported");
            if (helper == null) {
                initHelper();
            }
            return false;
        }
        Logger.trace("[inapp] purchase start: product =", id);
        helper.launchPurchaseFlow(activity, id, IabHelper.ITEM_TYPE_INAPP, RC_REQUEST, listener, "");
        return true;
    }

    /**
     * Returns true when rights were loaded right away (unregistered user or nothing to send) and
     * false when a request was sent and rights will load from its listener.
     */
    public boolean sendReceipt() {
        Logger.trace("[inapp] InAppManager.sendReceipt() is registered =", SharedData.getIsRegistered());
        if (!SharedData.getIsRegistered()) {
            RightsManager.loadRights();
            return true;
        }
        JsonObject parameters = createParameters();
        Logger.trace("[inapp] InAppManager.sendReceipt() params is null =", parameters == null);
        if (parameters != null) {
            Connect.sendInAppReceipt(sendReceiptListener, parameters);
            return false;
        }
        RightsManager.loadRights();
        return true;
    }

    /**
     * Same checks and return values as purchase, but launches a subscription flow.
     */
    public boolean subscribe(final FragmentActivity activity, String id, OnPurchaseFinishedListener listener) {
        if (helper == null || !helper.subscriptionsSupported()) {
            Logger.trace("[inapp] InAppManager.subscribe helper is null =", helper == null, "or not supported");
            if (helper == null) {
                initHelper();
            }
            return false;
        }
        Logger.trace("[inapp] subscribe start: product =", id);
        helper.launchPurchaseFlow(activity, id, IabHelper.ITEM_TYPE_SUBS, RC_REQUEST, listener, "");
        return true;
    }

    /**
     * A missing helper is rebuilt first; its setup finishes asynchronously and its success
     * callback calls updateInventory again, so the query below runs only once setup is ready.
     */
    public void updateInventory() {
        Logger.trace("[inapp] InAppManager.updateInventory() helper is null =", helper == null);
        if (helper == null) {
            initHelper();
        }
        // setup state 0: helper is ready
        if (helper.getSetupState() == 0) {
            List<String> skus = getProducts();
            // The same list is passed as both item and subscription SKUs so details are fetched
            // for either type.
            helper.queryInventoryAsync(true, skus, skus, gotInventoryListener);
        }
    }

    /**
     * Adapter for purchase callbacks: drops the result when the singleton's helper is gone,
     * otherwise passes only the response code and the purchase to onFinish.
     */
    public static abstract class OnPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

        @Override
        public final void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (instance.helper == null) {
                return;
            }
            onFinish(result.getResponse(), info);
        }

        abstract public void onFinish(int response, Purchase info);
    }
}
