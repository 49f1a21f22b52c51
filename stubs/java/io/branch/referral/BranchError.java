/* Stand-in for the Branch deep-linking SDK's BranchError, which no registry serves. a is the
 * obfuscated name the app calls for getMessage. */
package io.branch.referral;

public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    /**
     * The error message (getMessage).
     */
    public String a() {
        return message;
    }
}
