/* Stand-in for the billing connector library's ProductType, which no registry serves. */
package enums;

public enum ProductType {
    INAPP,
    SUBS
}
