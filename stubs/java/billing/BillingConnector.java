/* Stand-in for the billing connector library (BillingConnector over Google Play Billing), which no
 * registry serves. Billing is not supported here: the connector is never ready, fetches no product,
 * holds no purchase, and answers connect and every purchase request with a BILLING_UNAVAILABLE
 * error. */
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import enums.ErrorType;
import enums.SupportState;

import models.BillingError;
import models.Purchase;
import models.Subscription;

import java.util.Collections;
import java.util.List;

public class BillingConnector {

    /**
     * The Play Billing response code for "billing unavailable".
     */
    private static final int BILLING_UNAVAILABLE = 3;

    private BillingListener listener;

    public BillingConnector(Context context, String base64LicenseKey) {
    }

    public BillingConnector setNonConsumableIds(List<String> productIds) {
        return this;
    }

    public BillingConnector setSubscriptionIds(List<String> productIds) {
        return this;
    }

    public BillingConnector autoAcknowledge() {
        return this;
    }

    public BillingConnector enableLogging() {
        return this;
    }

    /**
     * Connects to the store. The answer arrives later on the main thread, as with the library, so
     * a listener set right after this call receives it.
     */
    public BillingConnector connect() {
        reportUnavailable();
        return this;
    }

    public void setBillingEventListener(BillingListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return false;
    }

    public SupportState getSupportState() {
        return SupportState.NOT_SUPPORTED;
    }

    public List<Subscription> getFetchedProductInfoList() {
        return Collections.emptyList();
    }

    public List<Purchase> getPurchasedProductsList() {
        return Collections.emptyList();
    }

    public void purchase(Activity activity, String productId) {
        reportUnavailable();
    }

    public void subscribe(Activity activity, String productId) {
        reportUnavailable();
    }

    public void consumePurchase(Purchase purchase) {
        reportUnavailable();
    }

    public void release() {
        listener = null;
    }

    private void reportUnavailable() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBillingError(BillingConnector.this, new BillingError(
                            ErrorType.BILLING_UNAVAILABLE, BILLING_UNAVAILABLE, "Billing is not supported"));
                }
            }
        });
    }
}
