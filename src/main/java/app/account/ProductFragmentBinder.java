/*
 * Sets a ProductFragment's public presenter field to the given Analytics instance.
 */
package app.account;

import analytics.Analytics;

public abstract  class ProductFragmentBinder {

    static public void setPresenter(ProductFragment target, Analytics value) {
        target.presenter = value;
    }
}
