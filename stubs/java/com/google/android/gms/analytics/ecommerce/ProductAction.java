/* Stand-in for the Google Analytics SDK's ecommerce ProductAction (GA v4), which no registry
 * serves. No hit is ever sent, so it keeps none of the values it is given. */
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {

    public ProductAction(String action) {
    }

    public ProductAction setTransactionId(String transactionId) {
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return this;
    }

    public ProductAction setTransactionTax(double tax) {
        return this;
    }

    public ProductAction setTransactionShipping(double shipping) {
        return this;
    }
}
