package com.android.billingclient.api;

import java.util.List;

/**
 * Part of the stand-in for Google Play Billing (see {@link BillingClient}).
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
