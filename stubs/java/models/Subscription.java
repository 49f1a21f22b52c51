/* Stand-in for the billing connector library's product info, which no registry serves. The
 * stand-in BillingConnector creates one for each product it fetches. */
package models;

import com.android.billingclient.api.ProductDetails;

public interface Subscription {

    String getProductId();

    /**
     * The pricing phase at phaseIndex of the subscription offer at offerIndex.
     */
    ProductDetails.PricingPhase getPricingPhase(int offerIndex, int phaseIndex);

    ProductDetails.OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails();
}
