/*
 * Returns the largest id in the named table, or 0 when the table is empty, the cursor is null or
 * the query throws.
 */
package com.dalvifen.fadi.easyaccounting.accounting_reconciliation.reconcilliation_data

import android.content.Context

import com.dalvifen.fadi.easyaccounting.DatabaseHelper

class MaxIdReader(private val context: Context) {

    fun getMaxId(tableName: String): Int {
        var maxId = 0

        try {
            // ifnull turns the NULL max of an empty table into 0; the aggregate yields one row, so
            // the loop ends holding that row's value.
            val query = "select ifnull( max(id),0) max_id from $tableName"

            val cursor =
                DatabaseHelper.getInstance(context).database.rawQuery(query)

            cursor?.let {
                var rowMaxId = 0

                if (it.moveToFirst()) {
                    while (!it.isAfterLast) {

                        rowMaxId = it.getInt(
                            it.getColumnIndexOrThrow("max_id")
                        )

                        it.moveToNext()
                    }
                }

                it.close()
                maxId = rowMaxId
            }

        } catch (e: Exception) {
            // on failure the result stays 0
        }

        return maxId
    }
}
