package com.android.billingclient.api;

/**
 * Part of the stand-in for Google Play Billing (see {@link BillingClient}).
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
