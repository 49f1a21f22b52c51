/* Stand-in for the billing connector library's event listener, which no registry serves. The
 * stand-in BillingConnector reports the fetched products, no purchases, and errors. */
package billing;

import enums.ProductType;

import models.BillingError;
import models.Purchase;
import models.Subscription;

import java.util.List;

public interface BillingListener {

    void onProductsFetched(List<Subscription> products);

    void onPurchasedProductsFetched(ProductType productType, List<Purchase> purchases);

    void onProductsPurchased(List<Purchase> purchases);

    void onPurchaseAcknowledged(Purchase purchase);

    void onPurchaseConsumed(Purchase purchase);

    void onBillingError(BillingConnector connector, BillingError error);
}
