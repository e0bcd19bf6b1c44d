/*
 * Opens NoteListActivity for the notes of one record, passing the record's id, its RelatedTable
 * constant name, its number and a prefixed title as intent extras.
 */
package com.dalvifen.fadi.easyaccounting.notes

import android.content.Context
import android.content.Intent
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.notes.ui.specified_note.NoteListActivity

class NoteListLauncher(
    private val context: Context,
    private val relatedTable: RelatedTable,
    private val relatedNumber: String,
    private val id: Int,
    private val title: String
) {
    fun launch() {
        // Example: the title "Bill 5" becomes the listOf string, a line break, then Bill 5.
        val modifiedTitle = "${context.getString(R.string.listOf)}\n$title"

        val intent = Intent(context, NoteListActivity::class.java)
        intent.putExtra("relatedId", id)
        intent.putExtra("relatedTable", relatedTable.name)
        intent.putExtra("title", modifiedTitle)
        intent.putExtra("relatedNumber", relatedNumber)
        // No new-task flag is set, so context needs to be an Activity context.
        context.startActivity(intent)
    }

}
