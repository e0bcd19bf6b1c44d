/*
 * Lists the two debit-reset choices that DialogResetDebit passes to its listener.
 */
package com.dalvifen.fadi.easyaccounting.statments.resetdebit

enum class ResetDebitType {
    WITH_DISCOUNT,
    WITHOUT_DISCOUNT
}
