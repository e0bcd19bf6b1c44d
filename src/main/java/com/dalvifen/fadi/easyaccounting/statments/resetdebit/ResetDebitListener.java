/*
 * Callback interface that hands one ResetDebitType value to its implementer.
 */
package com.dalvifen.fadi.easyaccounting.statments.resetdebit;

public interface ResetDebitListener {
    void onResetDebit(ResetDebitType type);
}
