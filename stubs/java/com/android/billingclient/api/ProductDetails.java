/* Stand-in for the Google Play Billing Library's ProductDetails, which no registry serves. Only its
 * price types are used; the stand-in billing fetches no product, so nothing here creates one. */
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
