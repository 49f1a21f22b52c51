/* Stand-in for the billing connector library's SupportState, which no registry serves. The stand-in
 * BillingConnector is always SUPPORTED; the app checks for NOT_SUPPORTED. */
package enums;

public enum SupportState {
    SUPPORTED,
    NOT_SUPPORTED
}
