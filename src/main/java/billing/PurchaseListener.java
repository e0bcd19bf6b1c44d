package billing;

import com.android.billingclient.api.BillingResult;

/**
 * Told how a purchase flow ended, once the store has reported it.
 */
public interface PurchaseListener {
    void onPurchaseResult(BillingResult billingResult);
}
