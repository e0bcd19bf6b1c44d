package com.android.billingclient.api;

import java.util.List;

/**
 * Part of the stand-in for Google Play Billing (see {@link BillingClient}).
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
