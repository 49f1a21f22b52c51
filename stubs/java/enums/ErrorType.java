/* Stand-in for the billing connector library's ErrorType, which no registry serves. The stand-in
 * BillingConnector reports only BILLING_UNAVAILABLE; the app checks the others. */
package enums;

public enum ErrorType {
    CLIENT_NOT_READY,
    CLIENT_DISCONNECTED,
    FETCH_PURCHASED_PRODUCTS_ERROR,
    SERVICE_UNAVAILABLE,
    BILLING_UNAVAILABLE,
    ERROR
}
