/* Stand-in for the billing connector library's SupportState, which no registry serves. Billing is
 * never supported here, so NOT_SUPPORTED is the only state. */
package enums;

public enum SupportState {
    NOT_SUPPORTED
}
