package com.android.billingclient.api;

/**
 * Part of the stand-in for Google Play Billing (see {@link BillingClient}).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
