/*
 * Reads and writes tbl_note rows for Note objects, building each SQL statement as a string and
 * running it on the database from the DatabaseHelper singleton. Text fields go through sqlEscaped
 * before being placed in quotes, while numbers and enum names are inserted as they are. Writes go
 * through execute and reads through rawQuery, and search and getNotesByRelated map cursor rows
 * back to Note in the same way. The related_table column holds the RelatedTable constant name, so
 * every read depends on it matching a constant.
 */
package com.dalvifen.fadi.easyaccounting.notes

import android.content.Context
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import locale.LocaleResources

class NoteDao(private val context: Context) {

    // Doubles single quotes so the value can sit inside an SQL string literal
    private fun String.sqlEscaped(): String = replace("'", "''")

    /**
     * id is left out of the column list, so the row's id comes from the database; related_table
     * stores the enum constant name, not its tableName.
     */
    fun insert(note: Note) {
        val query = """
            INSERT INTO tbl_note (
                related_id, related_table,related_num, date, time, text_body, background_color
            ) VALUES (
                ${note.relatedId},
                '${note.relatedTable.name}',
                '${note.relatedNumber.sqlEscaped()}',
                '${note.date.sqlEscaped()}',
                '${note.time.sqlEscaped()}',
                '${note.textBody.sqlEscaped()}',
                ${note.backgroundColor}
            );
        """.trimIndent()

        DatabaseHelper.getInstance(context).database.execute(query)
    }

    /**
     * Changes only background_color; if no row has this id, nothing changes.
     */
    fun updateBackgroundColor(id: Int, color: Int) {
        val query = """
            UPDATE tbl_note SET
                background_color = $color
            WHERE id = $id
        """.trimIndent()

        DatabaseHelper.getInstance(context).database.execute(query)
    }

    /**
     * Removes every note, whatever record it is linked to.
     */
    fun deleteAll() {
        val query = """DELETE FROM tbl_note"""
        DatabaseHelper.getInstance(context).database.execute(query)
    }

    fun deleteById(id: Int) {
        val query = """
            DELETE FROM tbl_note
            WHERE id = $id
        """.trimIndent()

        DatabaseHelper.getInstance(context).database.execute(query)
    }

    /**
     * Removes all notes linked to one record, matching both the constant name and the record id.
     */
    fun deleteByRelated(relatedTable: RelatedTable, relatedId: Int) {
        val query = """
            DELETE FROM tbl_note
            WHERE related_table = '${relatedTable.name}' AND related_id = $relatedId
        """.trimIndent()

        DatabaseHelper.getInstance(context).database.execute(query)
    }

    /**
     * Both filters are optional: a null or empty query together with a null daysAgo leaves only
     * WHERE 1=1 and returns every note, highest id first.
     */
    fun search(query: String? = null, daysAgo: Int? = null): List<Note> {
        val notes = mutableListOf<Note>()

        // WHERE 1=1 lets each filter start with AND, whether or not another filter came before it.
        // The search text is passed through LocaleResources.normalize, then escaped, and matched
        // as a substring of either text_body or related_num. Example: daysAgo 7 appends date >=
        // date('now', '-7 days'); SQLite returns that date as a YYYY-MM-DD string in UTC and
        // compares it to the date column as text, so stored dates must use the same form for the
        // cutoff to hold.
        val selectQuery = """
            SELECT * FROM tbl_note
            ${
            StringBuilder().apply {
                append("WHERE 1=1")
                query?.takeIf { it.isNotEmpty() }?.let {
                    append(" AND ( text_body LIKE '%${LocaleResources.normalize(it, true).sqlEscaped()}%' OR related_num LIKE '%${LocaleResources.normalize(it, true).sqlEscaped()}%' ) ")
                }
                daysAgo?.let {
                    append(" AND date >= date('now', '-$it days')")
                }
            }.toString()
        }
            ORDER BY id DESC
        """.trimIndent()

        // rawQuery may return null, which yields an empty list; use closes the cursor after the
        // loop, and a false moveToFirst means there are no rows.
        DatabaseHelper.getInstance(context).database.rawQuery(selectQuery)?.use { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                    val relatedId = cursor.getInt(cursor.getColumnIndexOrThrow("related_id"))
                    // valueOf throws IllegalArgumentException if the stored text is not exactly a
                    // RelatedTable constant name, and that ends the whole search.
                    val relatedTable = RelatedTable.valueOf(
                        cursor.getString(
                            cursor.getColumnIndexOrThrow("related_table")
                        )
                    )
                    val relatedNum =
                        cursor.getString(cursor.getColumnIndexOrThrow("related_num"))
                    val date = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                    val time = cursor.getString(cursor.getColumnIndexOrThrow("time"))
                    val textBody =
                        cursor.getString(cursor.getColumnIndexOrThrow("text_body"))
                    val backgroundColor =
                        cursor.getInt(cursor.getColumnIndexOrThrow("background_color"))

                    notes.add(
                        Note(
                            id = id,
                            relatedId = relatedId,
                            relatedTable = relatedTable,
                            relatedNumber = relatedNum,
                            date = date,
                            time = time,
                            textBody = textBody,
                            backgroundColor = backgroundColor
                        )
                    )
                    cursor.moveToNext()
                }
            }
        }

        return notes
    }

    /**
     * Uses the same row mapping as search, limited to the notes of one record and ordered with the
     * highest id first.
     */
    fun getNotesByRelated(relatedTable: RelatedTable, relatedId: Int): List<Note> {
        val notes = mutableListOf<Note>()

        val selectQuery = """
            SELECT * FROM tbl_note
            WHERE related_table = '${relatedTable.name}' AND related_id = $relatedId
            ORDER BY id DESC
        """.trimIndent()

        DatabaseHelper.getInstance(context).database.rawQuery(selectQuery)?.use { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                    val relatedIdResult =
                        cursor.getInt(cursor.getColumnIndexOrThrow("related_id"))
                    val relatedTableResult = RelatedTable.valueOf(
                        cursor.getString(
                            cursor.getColumnIndexOrThrow("related_table")
                        )
                    )
                    val relatedNum =
                        cursor.getString(cursor.getColumnIndexOrThrow("related_num"))
                    val date = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                    val time = cursor.getString(cursor.getColumnIndexOrThrow("time"))
                    val textBody =
                        cursor.getString(cursor.getColumnIndexOrThrow("text_body"))
                    val backgroundColor =
                        cursor.getInt(cursor.getColumnIndexOrThrow("background_color"))

                    notes.add(
                        Note(
                            id = id,
                            relatedId = relatedIdResult,
                            relatedTable = relatedTableResult,
                            relatedNumber = relatedNum,
                            date = date,
                            time = time,
                            textBody = textBody,
                            backgroundColor = backgroundColor
                        )
                    )
                    cursor.moveToNext()
                }
            }
        }

        return notes
    }

    /**
     * Rewrites every column of the row with note.id; with a null id the clause reads WHERE id =
     * null, which SQL never treats as true, so no row changes.
     */
    fun update(note: Note) {
        val query = """
        UPDATE tbl_note SET
            related_id = ${note.relatedId},
            related_table = '${note.relatedTable.name}',
            related_num = '${note.relatedNumber.sqlEscaped()}',
            date = '${note.date.sqlEscaped()}',
            time = '${note.time.sqlEscaped()}',
            text_body = '${note.textBody.sqlEscaped()}',
            background_color = ${note.backgroundColor}
        WHERE id = ${note.id}
    """.trimIndent()

        DatabaseHelper.getInstance(context).database.execute(query)
    }

}
