/*
 * A closed set of purchase states, holding only PurchasedStatus with its private status label.
 */
package com.dalvifen.fadi.easyaccounting.payment

sealed class PurchaseStatus(private val status: String) {
    object PurchasedStatus : PurchaseStatus("PURCHASED")
}
