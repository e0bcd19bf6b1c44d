package com.android.billingclient.api;

/**
 * Part of the stand-in for Google Play Billing (see {@link BillingClient}): the store's description
 * of a product, here its id and type.
 */
public final class ProductDetails {

    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }
}
