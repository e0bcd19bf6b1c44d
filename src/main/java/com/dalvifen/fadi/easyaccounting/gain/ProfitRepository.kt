/*
 * Reads and maintains the profit figures kept in tbl_mat through one Database handle from
 * DatabaseHelper. Rows come back as GainRow lists per item or per parent group, or summed into a
 * MatProfitTotalSum. fixNullProfits counts NULL profits first and calls clearNullProfits only when
 * there are some. After that reset, those items carry profit 0, so listProfitRows leaves them out
 * and the sums count them as zero.
 */
package com.dalvifen.fadi.easyaccounting.gain

import android.content.Context
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.Database

class ProfitRepository(private val context: Context) {

    /**
     * Fetched once at construction and shared by every query and update below.
     */
    private val database: Database = DatabaseHelper.getInstance(context).getDatabase()

    fun clearNullProfits() {
        // Sets every NULL profit to 0 in one statement, with no check of how many rows it touches.
        database.executeRaw("UPDATE tbl_mat SET profit = 0 WHERE profit IS NULL")
    }

    // Items with a non-zero profit
    fun listProfitRows(): List<GainRow> {
        val list = mutableListOf<GainRow>()
        val sql = """SELECT ID AS id,
       TRIM(name) as name,
       cost_sale,
       profit
  FROM tbl_mat
 WHERE profit IS NOT NULL AND ( profit != 0 );"""
        // If rawQuery returns null, the empty list is returned; use closes the cursor after the
        // loop.
        val cursor = database.rawQuery(sql)
        if (cursor != null) {
            cursor.use {
                // The cursor starts before the first row, so moveToNext visits each row, and an
                // empty result leaves the list empty.
                while (it.moveToNext()) {
                    list.add(
                        GainRow(
                            id = it.getInt(it.getColumnIndexOrThrow("id")),
                            name = it.getString(it.getColumnIndexOrThrow("name")),
                            gain = it.getDouble(it.getColumnIndexOrThrow("profit")),
                            cost = it.getDouble(it.getColumnIndexOrThrow("cost_sale"))
                        )
                    )
                }
            }
        }
        return list
    }

    // Profit summed per parent group
    fun listProfitByParent(): List<GainRow> {
        val list = mutableListOf<GainRow>()
        // The inner join drops items whose Parent has no tbl_mat_parent row, and zero-profit items
        // still count. For example, profits 5 and -5 in one group give a row with profit 0.
        val sql = """SELECT tbl_mat_parent.id AS id,
       TRIM(tbl_mat_parent.Name) AS name,
       SUM(cost_sale) AS cost_sale,
       SUM(profit) AS profit
  FROM tbl_mat
       INNER JOIN
       tbl_mat_parent ON tbl_mat_parent.ID = tbl_mat.Parent
 WHERE profit IS NOT NULL
 GROUP BY Parent;
"""
        val cursor = database.rawQuery(sql)
        if (cursor != null) {
            cursor.use {
                while (it.moveToNext()) {
                    list.add(
                        GainRow(
                            id = it.getInt(it.getColumnIndexOrThrow("id")),
                            name = it.getString(it.getColumnIndexOrThrow("name")),
                            gain = it.getDouble(it.getColumnIndexOrThrow("profit")),
                            cost = it.getDouble(it.getColumnIndexOrThrow("cost_sale"))
                        )
                    )
                }
            }
        }
        return list
    }


    fun getTotals(): MatProfitTotalSum? {
        // An aggregate with no GROUP BY yields one row even on an empty table, and IFNULL turns
        // the empty SUMs into 0.
        val sql = """SELECT
     IFNULL(SUM(inventory),0) as inventory,
     IFNULL(SUM(net_sale),0) as net_sale,
     IFNULL(SUM(net_purchase),0) as net_purchase,
     IFNULL(SUM(cost_sale),0) as cost_sale,
     IFNULL(SUM(profit),0) as profit
 FROM tbl_mat"""

        val cursor = database.rawQuery(sql)
        if (cursor != null) {
            cursor.use {
                if (it.moveToFirst()) {
                    return MatProfitTotalSum(
                        grossProfit = it.getDouble(it.getColumnIndexOrThrow("profit")),
                        closingInventory = it.getDouble(it.getColumnIndexOrThrow("inventory")),
                        netSales = it.getDouble(it.getColumnIndexOrThrow("net_sale")),
                        netPurchases = it.getDouble(it.getColumnIndexOrThrow("net_purchase")),
                        costOfSales = it.getDouble(it.getColumnIndexOrThrow("cost_sale")),
                    )
                }
            }
        }
        return null
    }

    fun fixNullProfits(): Boolean {
        // Count items whose profit is still NULL and reset them to 0
        val cursor = database.rawQuery("SELECT COUNT(ID) as mat_count FROM tbl_mat WHERE profit IS NULL")
        if (cursor != null) {
            cursor.use {
                if (it.moveToFirst()) {
                    // Column 0 is mat_count, the only column selected.
                    val nullProfitCount = it.getInt(0)
                    if (nullProfitCount > 0) {
                        clearNullProfits()
                        return true
                    }
                }
            }
        }
        // Also reached when the cursor is null, so false covers both no NULL profits and a failed
        // query.
        return false
    }

}
