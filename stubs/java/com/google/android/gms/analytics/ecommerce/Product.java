/* Stand-in for the Google Analytics SDK's ecommerce Product (GA v4), which no registry serves. No
 * hit is ever sent, so it keeps none of the values it is given. */
package com.google.android.gms.analytics.ecommerce;

public class Product {

    public Product setId(String id) {
        return this;
    }

    public Product setName(String name) {
        return this;
    }

    public Product setCategory(String category) {
        return this;
    }

    public Product setQuantity(int quantity) {
        return this;
    }
}
