/*
 * A note linked to one record of the kind named by relatedTable; id is nullable, and
 * NoteDao.insert ignores it.
 */
package com.dalvifen.fadi.easyaccounting.notes

import android.content.Context

data class Note(
    val id: Int?,
    val relatedId: Int,
    val relatedTable: RelatedTable,
    val relatedNumber: String,
    val date: String,
    val time: String,
    val textBody: String,
    val backgroundColor: Int
) {
    /**
     * Example: relatedTable INVOICE and relatedNumber "42" give that constant's name string, a
     * space, then 42.
     */
    fun getRelatedLabel(context: Context): String{
        return context.getString(relatedTable.nameRes) + " " + relatedNumber
    }
}
