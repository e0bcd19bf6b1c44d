/*
 * Callback interface that hands an ASKRESULT value to its implementer through onResult.
 */
package com.dalvifen.fadi.easyaccounting.payment;

public interface PaymentResultListener {
    public abstract void onResult(ASKRESULT result);
}
