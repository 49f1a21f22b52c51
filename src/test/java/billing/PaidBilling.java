/*
 * Replaces the app's billing connector with an in-memory store that always reports ready and
 * completes every purchase or subscription at once. Purchases are kept in a list until consumed,
 * and each completed one is reported to the listener the app's own connector had, so the app
 * reacts as after a real payment.
 */
package billing;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.inapp.InAppManager;
import models.Purchase;

/**
 * Test code only: the billing stand-in as a store where the user pays. A purchase goes through and is held until it
 * is consumed.
 */
public class PaidBilling extends BillingConnector {
    private final List<Purchase> purchases = new ArrayList<>();

    private PaidBilling() {
        super(null, null);
    }

    /** Takes the place of the app's connector, with its listener. */
    public static PaidBilling install() throws Exception {
        // InAppManager.instance must exist already; its private connector field is swapped by
        // reflection.
        Field field = InAppManager.class.getDeclaredField("billingConnector");
        field.setAccessible(true);
        PaidBilling paid = new PaidBilling();
        paid.setBillingEventListener(((BillingConnector) field.get(InAppManager.instance)).listener);
        field.set(InAppManager.instance, paid);
        return paid;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public List<Purchase> getPurchasedProductsList() {
        // A copy, so consuming while a caller iterates the result leaves that iteration intact.
        return new ArrayList<>(purchases);
    }

    @Override
    public void subscribe(Activity activity, String productId) {
        purchase(activity, productId);
    }

    @Override
    public void purchase(Activity activity, String productId) {
        // Fixed token and purchase state 0 for every product.
        Purchase purchase = new Purchase() {
            public String getProductId() {
                return productId;
            }

            public String getPurchaseToken() {
                return "token";
            }

            public int getPurchaseState() {
                return 0;
            }
        };
        purchases.add(purchase);
        listener.onPurchaseAcknowledged(purchase);
    }

    @Override
    public void consumePurchase(Purchase purchase) {
        purchases.remove(purchase);
    }
}
