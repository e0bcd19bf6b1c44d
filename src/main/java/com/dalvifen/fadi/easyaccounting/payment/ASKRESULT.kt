/*
 * Answers a purchase prompt reports to its PaymentResultListener through onResult.
 */
package com.dalvifen.fadi.easyaccounting.payment

enum class ASKRESULT {
    YES,
    NO,
    LATER,
    DONTSHOW
}
