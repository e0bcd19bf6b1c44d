package com.android.billingclient.api;

/**
 * Part of the stand-in for Google Play Billing (see {@link BillingClient}).
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
