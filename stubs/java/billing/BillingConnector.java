/* Stand-in for the billing connector library (BillingConnector over Google Play Billing), which no
 * registry serves. It is a store that takes no payment: once connected it is ready and fetches the
 * products it was given with their prices, holds no purchase, and answers every purchase request
 * with a BILLING_UNAVAILABLE error. */
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.ProductDetails;

import enums.ErrorType;
import enums.ProductType;
import enums.SupportState;

import models.BillingError;
import models.Purchase;
import models.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BillingConnector {

    /**
     * The Play Billing response code for "billing unavailable".
     */
    private static final int BILLING_UNAVAILABLE = 3;

    BillingListener listener;
    private final List<String> productIds = new ArrayList<>();
    private final List<Subscription> products = new ArrayList<>();
    private boolean connected;

    public BillingConnector(Context context, String base64LicenseKey) {
    }

    public BillingConnector setNonConsumableIds(List<String> productIds) {
        this.productIds.addAll(productIds);
        return this;
    }

    public BillingConnector setSubscriptionIds(List<String> productIds) {
        this.productIds.addAll(productIds);
        return this;
    }

    public BillingConnector autoAcknowledge() {
        return this;
    }

    public BillingConnector enableLogging() {
        return this;
    }

    /**
     * Connects to the store. The answers arrive later on the main thread, as with the library, so a
     * listener set right after this call receives them: the products, then no purchases.
     */
    public BillingConnector connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                for (String id : productIds) {
                    products.add(product(id, id.equals("month") ? 990000 : id.equals("year") ? 9990000 : 19990000));
                }
                if (listener != null) {
                    listener.onProductsFetched(products);
                    listener.onPurchasedProductsFetched(ProductType.SUBS, Collections.<Purchase>emptyList());
                    listener.onPurchasedProductsFetched(ProductType.INAPP, Collections.<Purchase>emptyList());
                }
            }
        });
        return this;
    }

    public void setBillingEventListener(BillingListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return connected;
    }

    public SupportState getSupportState() {
        return SupportState.SUPPORTED;
    }

    public List<Subscription> getFetchedProductInfoList() {
        return products;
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
                            ErrorType.BILLING_UNAVAILABLE, BILLING_UNAVAILABLE, "No payment can be made"));
                }
            }
        });
    }

    /**
     * A product at one price in US dollars, as a subscription's first phase and as a one-time offer.
     */
    private static Subscription product(final String id, final long micros) {
        final Price price = new Price(micros);
        return new Subscription() {
            @Override
            public String getProductId() {
                return id;
            }

            @Override
            public ProductDetails.PricingPhase getPricingPhase(int offerIndex, int phaseIndex) {
                return price;
            }

            @Override
            public ProductDetails.OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
                return price;
            }
        };
    }

    private static class Price implements ProductDetails.PricingPhase, ProductDetails.OneTimePurchaseOfferDetails {
        private final long micros;

        Price(long micros) {
            this.micros = micros;
        }

        @Override
        public String getFormattedPrice() {
            return String.format(Locale.US, "$%.2f", micros / 1000000d);
        }

        @Override
        public long getPriceAmountMicros() {
            return micros;
        }

        @Override
        public String getPriceCurrencyCode() {
            return "USD";
        }
    }
}
