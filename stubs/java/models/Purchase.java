/* Stand-in for the billing connector library's purchase info, which no registry serves. The
 * stand-in BillingConnector holds no purchase, so nothing here creates one. */
package models;

public interface Purchase {

    String getProductId();

    String getPurchaseToken();

    int getPurchaseState();
}
