package com.android.billingclient.api;

import java.util.List;

/**
 * Part of the stand-in for Google Play Billing (see {@link BillingClient}).
 */
public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> records);
}
