/*
 * Keeps the map from SKU keys to store product ids as a JSON string in SharedData, and falls back
 * to built-in month, year and lifetime entries when the stored object is empty. ensureLifetimeSku
 * adds a missing lifetime entry and saves the map, and saveSkus does not write while the user is
 * premium.
 */
package app.inapp;

import app.core.RightsManager;
import app.core.SharedData;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

public abstract class SkuCatalog {
   static final String[] skuIds = {"sku_month", "sku_year", "sku_lifetime"};

   /**
    * The defaults are only returned; they are never saved here.
    */
   private static JsonObject buildDefaultSkus() {
      JsonObject skus = new JsonObject();
      skus.set("sku_month", "month");
      skus.set("sku_year", "year");
      skus.set("sku_lifetime", "lifetime");
      return skus;
   }

   /**
    * With an empty store, getSkus returns the defaults, which already hold the lifetime entry, so
    * nothing is written.
    */
   protected static void ensureLifetimeSku() {
      JsonObject skus = getSkus();
      if(!skus.names().contains("sku_lifetime")) {
         skus.set("sku_lifetime", "lifetime");
         SharedData.setSkus(skus.toString());
      }

   }

   public static JsonObject getSkus() {
      // Json.parse throws when the stored string is not valid JSON, and asObject throws when it is
      // not an object.
      JsonObject stored = Json.parse(SharedData.getSkus()).asObject();
      JsonObject skus = stored;
      if(stored.isEmpty()) {
         skus = buildDefaultSkus();
      }

      return skus;
   }

   public static boolean saveSkus(JsonObject skus) {
      boolean saved;
      // The && short-circuits, so SharedData is not written at all for premium users.
      if(!RightsManager.isPremium() && SharedData.setSkus(skus.toString())) {
         saved = true;
      } else {
         saved = false;
      }

      return saved;
   }
}
