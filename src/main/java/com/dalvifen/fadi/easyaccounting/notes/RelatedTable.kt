/*
 * Kinds of record a note can link to, each carrying a table name, a label string, a color and the
 * isShorRelated flag; NoteDao stores and reads back the constant name.
 */
package com.dalvifen.fadi.easyaccounting.notes

import com.dalvifen.fadi.easyaccounting.R

enum class RelatedTable(
    val tableName: String,
    val nameRes: Int,
    val colorRes: Int,
    val isShorRelated: Boolean = false,
) {
    NOT_SPECIFIED("not_specified", R.string.notBinded, R.color.gray, false),
    MATERIAL("tbl_mat", R.string.material, R.color.red_500, true),
    ACCOUNT("tbl_account", R.string.account, R.color.main, true),
    INVOICE("tbl_bill", R.string.invoice, R.color.green_500, true),
    OFFER("tbl_offer", R.string.invoice, R.color.green_500, true)
}
