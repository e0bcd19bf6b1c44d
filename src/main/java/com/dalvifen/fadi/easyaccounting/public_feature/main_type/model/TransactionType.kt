/*
 * Defines three singleton transaction sides. Each pairs a string key and an integer code (debit 1,
 * credit 2, not set 0) with label and color resources.
 */
package com.dalvifen.fadi.easyaccounting.public_feature.main_type.model

import com.dalvifen.fadi.easyaccounting.R

sealed class TransactionType(
    val key: String,
    val code: Int,
    val labelRes: Int,
    val colorRes: Int
) {
    object DebitType : TransactionType("debit", 1, R.string.debit_dina, R.color.green)
    object CreditType : TransactionType("credit", 2, R.string.deb_din, R.color.red)
    object NotSetType : TransactionType("not_set", 0,R.string.deleted,R.color.md_grey_500)
}
