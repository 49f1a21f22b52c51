/* Stand-in for the Google Play Billing Library's ProductDetails, which no registry serves. Only its
 * price types are used; the stand-in BillingConnector creates them for the products it fetches. */
package com.android.billingclient.api;

public final class ProductDetails {

    private ProductDetails() {
    }

    /**
     * One pricing phase of a subscription offer.
     */
    public interface PricingPhase {

        String getFormattedPrice();

        long getPriceAmountMicros();

        String getPriceCurrencyCode();
    }

    /**
     * The price of a one-time product.
     */
    public interface OneTimePurchaseOfferDetails {

        String getFormattedPrice();

        long getPriceAmountMicros();

        String getPriceCurrencyCode();
    }
}
