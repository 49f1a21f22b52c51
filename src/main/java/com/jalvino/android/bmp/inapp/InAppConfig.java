/*
 * Holds the in-app purchase product ids and the store-key map, and sets up SkuManager to map local
 * SKU keys to Google Play SKUs. Store SKUs come from JSON saved in SharedData, with defaults when
 * that JSON is empty. init fills the key map, adds and persists a missing lifetime entry, then
 * resets and remaps all three SKUs. updateSkus stores new JSON unless the app is pro.
 */
package com.jalvino.android.bmp.inapp;

import com.jalvino.android.bmp.managers.RightsManager;
import com.jalvino.android.bmp.managers.SharedData;
import com.eclipsesource.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.onepf.oms.SkuManager;
import org.onepf.oms.SkuMappingException;

public class InAppConfig {

    static final String MARKET = "com.google.play";

    public static final String SKU_MONTH_ID = "month";
    public static final String SKU_YEAR_ID = "year";
    public static final String SKU_LIFETIME_ID = "lifetime";

    public static final String SKU_MONTH = "sku_month";
    public static final String SKU_YEAR = "sku_year";
    public static final String SKU_LIFETIME = "sku_lifetime";

    static final String[] SKU_KEYS = new String[]{SKU_MONTH, SKU_YEAR, SKU_LIFETIME};

    /**
     * Google reports prices in micros, so dividing by this value turns 990000 into 0.99.
     */
    public static final int GOOGLE_PRICE_MULTIPLIER = 1000000;

    private InAppConfig() {
    }          // Constructor

    ////// Skus

    private static JsonObject getDefaultSkus() {
        JsonObject skus = new JsonObject();
        skus.add(SKU_MONTH, SKU_MONTH_ID);
        skus.add(SKU_YEAR, SKU_YEAR_ID);
        skus.add(SKU_LIFETIME, SKU_LIFETIME_ID);
        return skus;
    }

    public static JsonObject getSkus() {
        JsonObject skus = JsonObject.readFrom(SharedData.getSkus());
        // Empty stored JSON yields the three default ids; this method does not save them.
        return skus.isEmpty() ? getDefaultSkus() : skus;
    }          // Skus

    ////// Store keys map

    // Name of store => public key
    static Map<String, String> STORE_KEYS_MAP;

    ////// Google and Yandex public keys for in-app payments

    // Google Play public key
    private static final String GOOGLE_PLAY_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";

    // Yandex Store public key
    private static final String YANDEX_PUBLIC_KEY = "YOUR_YANDEX_STORE_PUBLIC_KEY";

    protected static void init() {
        try {
            // Init public keys map
            STORE_KEYS_MAP = new HashMap<>();
            STORE_KEYS_MAP.put(MARKET, GOOGLE_PLAY_KEY);
            STORE_KEYS_MAP.put("com.yandex.store", YANDEX_PUBLIC_KEY);

            JsonObject skus = getSkus();

            // Update mapper (local skus to store skus)
            if (!skus.names().contains(SKU_LIFETIME)) {
                skus.add(SKU_LIFETIME, SKU_LIFETIME_ID);
                SharedData.setSkus(skus.toString());
            }

            // Each local key is mapped, under the Google Play market name, to the store SKU string
            // read from the JSON.
            SkuManager.getInstance().resetSkus()
                    .mapSku(SKU_MONTH, MARKET, skus.get(SKU_MONTH).asString())
                    .mapSku(SKU_YEAR, MARKET, skus.get(SKU_YEAR).asString())
                    .mapSku(SKU_LIFETIME, MARKET, skus.get(SKU_LIFETIME).asString());
        } catch (SkuMappingException e) {
        }
    }          // init

    // Update application skus map
    public static boolean updateSkus(JsonObject data) {

        // If pro not changed skus
        if (RightsManager.appIsPro())
            return false;

        // Save to shared data
        return SharedData.setSkus(data.toString());
    }
}
