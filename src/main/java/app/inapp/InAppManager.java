/*
 * Connects the app to store billing through a BillingConnector and reports what the user owns to
 * the server. init builds the instance on the application context and, when asked to or on first
 * use, sets up the connector from the SKU map in SkuCatalog. The lifetime SKU is registered as
 * non-consumable and every other SKU as a subscription. An acknowledged purchase triggers
 * sendReceipt, which posts the receipt through ApiRequests; every path ends in
 * RightsManager.loadInAppRestrictions. The other methods use billingConnector, which stays null
 * when Billing reports no support.
 */
package app.inapp;

import billing.BillingConnector;
import billing.BillingListener;

import app.api.ApiCallback;
import app.api.ApiRequests;
import app.core.RightsManager;
import app.core.SharedData;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import config.Billing;

import enums.ProductType;
import enums.SupportState;

import models.BillingError;
import models.Purchase;
import models.Subscription;

import com.jalvino.android.bmp.log.Logger;

import analytics.Analytics;

import com.jalvino.android.bmp.utils.DaysUtils;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class InAppManager {
   /**
    * Key for the product id in each entry of the receipt's "products" array.
    */
   private static String productIdKey;
   public static InAppManager instance;
   /**
    * Key for the purchase token in each receipt entry.
    */
   private static String tokenKey;
   private Context context;
   private BillingConnector billingConnector;
   private InAppManager.Listener listener;
   /**
    * Restrictions are reloaded whether the server accepts or rejects the receipt, so rights are
    * refreshed after every reply.
    */
   private final ApiCallback receiptCallback = new ApiCallback() {
      protected void onError(int code, String message, JsonObject response) {
         RightsManager.loadInAppRestrictions();
      }

      protected void onSuccess(JsonObject response) {
         RightsManager.loadInAppRestrictions();
      }
   };

   static {
      productIdKey = "product_id";
      tokenKey = "token";
   }

   /**
    * Builds the receipt body, or null when nothing is owned. Example: two purchases give
    * {"products":[{"product_id":…,"token":…},{…}],"package_name":…}.
    */
   private JsonObject buildReceiptParams() {
      List purchases = this.billingConnector.getPurchasedProductsList();
      if(purchases.isEmpty()) {
         return null;
      } else {
         Iterator iterator = purchases.iterator();
         JsonArray products = new JsonArray();

         while(iterator.hasNext()) {
            Purchase purchase = (Purchase)iterator.next();
            JsonObject product = new JsonObject();
            product.set(productIdKey, purchase.getProductId());
            product.set(tokenKey, purchase.getPurchaseToken());
            products.add(product);
         }

         if(products.isEmpty()) {
            return null;
         } else {
            JsonObject params = new JsonObject();
            params.add("products", products);
            params.set("package_name", this.context.getPackageName());
            return params;
         }
      }
   }

   /**
    * Every call replaces the instance with a new one; the connector is set up only when
    * reinitialize is true or no instance existed before.
    */
   public static InAppManager init(Context context, boolean reinitialize) {
      Logger.d("[inapp] InAppManager.init() instance is null =", instance == null);
      boolean setUp = reinitialize || instance == null;

      instance = new InAppManager();
      // The application context is kept so that the manager does not hold on to the calling
      // activity.
      instance.context = context.getApplicationContext();
      if(setUp) {
         instance.setUpBillingConnector();
      }

      return instance;
   }

   /**
    * When billing is unavailable this returns at once, leaving billingConnector null.
    */
   private void setUpBillingConnector() {
      if(!Billing.isAvailable()) {
         return;
      }

      // An existing connector is released before a new one replaces it, so two are never connected
      // at once.
      if(this.billingConnector != null) {
         Logger.d("[inapp] InAppManager.init() billingConnector.release");
         this.billingConnector.release();
         this.billingConnector = null;
      }

      Logger.d("[inapp] InAppManager.init()");
      // Must run before getSkus so that the lookup of "sku_lifetime" below finds an entry in the
      // stored map.
      SkuCatalog.ensureLifetimeSku();
      String[] lifetimeIds = new String[1];
      JsonObject skus = SkuCatalog.getSkus();
      // Every SKU except the lifetime one is sold as a subscription.
      List<String> subscriptionIds = skus.names().stream().filter(sku -> !"sku_lifetime".equals(sku)).map(sku -> skus.get(sku).asString()).collect(Collectors.toList());
      // The connector is configured with its product ids and connected in one chain, then given
      // the event listener.
      BillingConnector connector = new BillingConnector(this.context, "YOUR_PLAY_LICENSE_KEY");
      lifetimeIds[0] = skus.get("sku_lifetime").asString();
      this.billingConnector = connector.setNonConsumableIds(Arrays.asList(lifetimeIds)).setSubscriptionIds(subscriptionIds).autoAcknowledge().enableLogging().connect();
      this.billingConnector.setBillingEventListener(new BillingListener() {
         @Override
         public void onPurchaseAcknowledged(Purchase purchase) {
            // The receipt is sent before the listener hears of the purchase.
            InAppManager.this.sendReceipt();
            if(InAppManager.this.listener != null) {
               InAppManager.this.listener.onPurchased(purchase);
            }
         }

         @Override
         public void onBillingError(BillingConnector connector, BillingError error) {
            // Only these five error types are logged to analytics and reload restrictions; all
            // other types just reach the listener.
            switch(error.getErrorType()) {
               case CLIENT_NOT_READY:
               case FETCH_PURCHASED_PRODUCTS_ERROR:
               case CLIENT_DISCONNECTED:
               case SERVICE_UNAVAILABLE:
               case ERROR:
                  HashMap params = new HashMap<>();
                  params.put("time", DaysUtils.getCurrentTime());
                  params.put("result", error.getMessage());
                  Analytics.logEvent("inapp fail starting helper", params);
                  RightsManager.loadInAppRestrictions();
                  break;
               default:
                  break;
            }

            // Every billing error, of any type, is forwarded to the listener.
            if(InAppManager.this.listener != null) {
               InAppManager.this.listener.onError2(error);
            }
         }

         @Override
         public void onProductsFetched(List products) {
         }

         @Override
         public void onPurchasedProductsFetched(ProductType type, List purchases) {
         }

         // The purchases themselves are not passed on; the listener only learns that loading has
         // happened.
         @Override
         public void onProductsPurchased(List purchases) {
            if(InAppManager.this.listener != null) {
               InAppManager.this.listener.onSubscriptionsLoaded();
            }
         }

         @Override
         public void onPurchaseConsumed(Purchase purchase) {
         }
      });
   }

   /**
    * Asks the connector to consume each purchased product, one call per purchase.
    */
   public void consumeAll() {
      Iterator iterator = this.billingConnector.getPurchasedProductsList().iterator();

      while(iterator.hasNext()) {
         this.billingConnector.consumePurchase((Purchase)iterator.next());
      }

   }

   /**
    * findAny().get() throws NoSuchElementException when no fetched product has this id.
    */
   public Subscription findPurchase(String productId) {
      return (Subscription)this.billingConnector.getFetchedProductInfoList().stream().filter(product -> product.getProductId().equals(productId)).findAny().get();
   }

   public String getSubProductIds() {
      Logger.d("[inapp] InAppManager.getSubProductsIds() ");
      // Only purchases with state 0 are kept. Example: A with state 0 and B with another state
      // give "A"; no match gives "".
      return (String)this.billingConnector.getPurchasedProductsList().stream().filter(purchase -> purchase.getPurchaseState() == 0).map(purchase -> purchase.getProductId()).collect(Collectors.joining(","));
   }

   public boolean hasProducts() {
      // XOR with true negates, so this is true when at least one product has been fetched.
      return this.billingConnector.getFetchedProductInfoList().isEmpty() ^ true;
   }

   public boolean purchase(FragmentActivity activity, String productId) {
      boolean started;
      // The flow starts only when the connector is ready and support is not NOT_SUPPORTED; the
      // result tells the caller whether it started.
      if(this.billingConnector.isReady() && this.billingConnector.getSupportState() != SupportState.NOT_SUPPORTED) {
         Logger.d("[inapp] purchase start: product =", productId);
         this.billingConnector.purchase(activity, productId);
         started = true;
      } else {
         Logger.d("[inapp] InAppManager.purchase billingConnector is ready = ", this.billingConnector.isReady(), "or not supported");
         started = false;
      }

      return started;
   }

   /**
    * Returns true when restrictions were reloaded at once, either because the user is not
    * registered or because nothing is owned. Returns false when a request was sent and the reload
    * waits for receiptCallback.
    */
   public boolean sendReceipt() {
      Logger.d("[inapp] InAppManager.sendReceipt() is registered =", SharedData.isRegistered());
      boolean done;
      if(!SharedData.isRegistered()) {
         RightsManager.loadInAppRestrictions();
         done = true;
      } else {
         JsonObject params = this.buildReceiptParams();
         Logger.d("[inapp] InAppManager.sendReceipt() params is null =", params == null);
         if(params != null) {
            ApiRequests.sendInAppReceipt(this.receiptCallback, params);
            done = false;
         } else {
            RightsManager.loadInAppRestrictions();
            done = true;
         }
      }

      return done;
   }

   /**
    * Sends the purchases the connector holds, so the server ties them to the account now signed in.
    */
   public void refreshPurchases() {
      this.sendReceipt();
   }

   public void setListener(InAppManager.Listener listener) {
      this.listener = listener;
   }

   /**
    * Same guard as purchase, but it starts the subscription flow.
    */
   public boolean subscribe(FragmentActivity activity, String productId) {
      boolean started;
      if(this.billingConnector.isReady() && this.billingConnector.getSupportState() != SupportState.NOT_SUPPORTED) {
         Logger.d("[inapp] subscribe start: product =", productId);
         this.billingConnector.subscribe(activity, productId);
         started = true;
      } else {
         Logger.d("[inapp] InAppManager.purchase billingConnector is ready = ", this.billingConnector.isReady(), "or not supported");
         started = false;
      }

      return started;
   }

   /**
    * Its callbacks are called from the billing event listener set up in setUpBillingConnector.
    */
   public interface Listener {
      void onPurchased(Purchase purchase);

      void onSubscriptionsLoaded();

      void onError2(BillingError error);
   }
}
