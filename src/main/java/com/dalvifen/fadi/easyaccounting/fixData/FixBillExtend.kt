/*
 * Creates the missing tbl_bell_extend rows. hasBillsWithoutExtend reports whether any bill lacks
 * one. fixAll runs on an IO coroutine: it lists those bills, inserts a row holding only bell_id
 * and tax_type 'none' for each, and reports start count, per-index progress and finish to the
 * listener. Other columns of a new row keep their table defaults.
 */
package com.dalvifen.fadi.easyaccounting.fixData

import android.content.Context
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.Database
import com.dalvifen.fadi.easyaccounting.PV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FixBillExtend(
    context: Context,
    progressListener: FixDataCallback?
) {

    private var progressListener: FixDataCallback? = null
    private val appContext: Context = context
    /**
     * Resolved once at construction; when it is null, every query and insert is skipped.
     */
    private val database: Database? = DatabaseHelper.getInstance(context).database

    init {
        this.progressListener = progressListener
    }

    /**
     * فواتير ليس لها سطر extend
     */
    private fun queryBillsWithoutExtend(): ArrayList<Int> {
        val result = ArrayList<Int>()
        try {
            // On error the ids read so far are returned and the error is logged.
            val query = "select id as id from tbl_bell where id not  in (select bell_id from tbl_bell_extend)"
                    database?.let { db ->
                val cursor = db.rawQuery(query)
                try {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast) {
                            result.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
                            cursor.moveToNext()
                        }
                    }
                } finally {
                    cursor.close()
                }
            }

        } catch (ex: Exception) {
            PV.logError(ex.toString())
        }

        return result
    }

    /**
     * Inserts unconditionally, without checking whether a row already exists for billId.
     */
    fun insertExtend(billId: Int) {
        val strQuery = "INSERT INTO tbl_bell_extend (bell_id ,tax_type) VALUES ($billId,'none');"
        database?.let { it.executeRaw(strQuery) }
    }

    fun fixAll() {
        GlobalScope.launch(Dispatchers.IO) {
            val idsToFix = queryBillsWithoutExtend()
            progressListener?.onFixStarted(idsToFix.size)
            idsToFix.forEachIndexed { index, billId ->
                insertExtend(billId)
                // Progress follows each insert, using the position in the list rather than the
                // bill id.
                progressListener?.onFixProgress(index)
            }
            progressListener?.onFixFinished()
        }
    }

    fun getProgressListener(): FixDataCallback? {
        return progressListener
    }


    /**
     * Returns true when the count is nonzero; on a null database or an error it stays false.
     */
    fun hasBillsWithoutExtend(): Boolean {
        var result = false
        var count = 0
        try {
            val query =
                """select count(id) as count from tbl_bell where id not in (select bell_id from tbl_bell_extend)"""
            database?.let { db ->
                val cursor = db.rawQuery(query)
                cursor?.let { cursor ->
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast) {
                            count = cursor.getInt(cursor.getColumnIndexOrThrow("count"))
                            cursor.moveToNext()
                        }
                        cursor.close()
                    }
                }
            }
        } catch (ex: Exception) {
            PV.logError(ex.toString())
        }


        if (count != 0) {
            result = true
        }
        return result
    }


}
