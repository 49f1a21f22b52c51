/* Stand-in for the billing connector library's error response, which no registry serves. */
package models;

import enums.ErrorType;

public class BillingError {

    private final ErrorType errorType;
    private final int responseCode;
    private final String message;

    public BillingError(ErrorType errorType, int responseCode, String message) {
        this.errorType = errorType;
        this.responseCode = responseCode;
        this.message = message;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    /**
     * The Play Billing response code.
     */
    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }
}
