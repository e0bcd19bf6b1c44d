/*
 * Rebuilds the stock tables as one opening-stock bill that holds every item with a positive
 * quantity. reconcileStore loads the items first and stops if there are none. Otherwise it empties
 * the bill and offer tables, resets their id counters, inserts bill 1 with its extension row, then
 * adds one bill line per item. The tables were just emptied, so the explicit id 1 cannot clash
 * with an old row. Insert failures are caught and not passed on to the caller, apart from the -1
 * that insertBell returns.
 */
package com.dalvifen.fadi.easyaccounting.accounting_reconciliation.reconcilliation_data

import android.content.Context
import android.util.Log

import app.reconciliation.ReconciliationStoreItem
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import model.ItemDao

class ReconciliationStore(private val context: Context) {

    fun reconcileStore(calcStoreMethod: String) {
        val items = loadStoreItems(calcStoreMethod)
        if (items.isEmpty()) return

        clearStoreTables()

        // Passing 0 and 0 gives bill id 1 and extension id 1, which match the counters reset just
        // before.
        val newBellId = insertBell(0, 0)

        items.forEach { item ->
            Log.d(
                "ReconciliationStore_tag",
                "${item.matId} - ${item.matName} - ${item.unitName} QtyB:${item.qty}"
            )

            // Repeats the query's Qty > 0 condition on the converted value.
            if (item.qty > 0) {
                Log.d(
                    "ReconciliationStore_tag",
                    "${item.matId} - ${item.matName} QtyA:${item.qty}"
                )

                insertBellItem(newBellId, item)
                resetItemTotals()
            }
        }
    }

    private fun loadStoreItems(calcStoreMethod: String): List<ReconciliationStoreItem> {

        // calcStoreMethod is passed through unchanged. Numeric fields arrive as strings and are
        // converted here, so a non-numeric value throws before anything is deleted.
        return ItemDao(context).queryItems(
            "( T.Qty > 0)", PV.defaultCode,  calcStoreMethod,   " order by name"
        ).map { itemRow ->

            ReconciliationStoreItem(
                matId = itemRow.matId.toInt(),
                matName = itemRow.name,
                unitId = itemRow.unitId.toInt(),
                unitName = itemRow.unitName,
                lastPrice = itemRow.lastPrice.toDouble(),
                qty = itemRow.qty.toDouble()
            )
        }
    }

    private fun clearStoreTables() {

        // Line and extension rows point at bills through Bell and bell_id, and they are deleted
        // before the bills. Each offer table is emptied too, and every sqlite_sequence row named
        // here is set to 0 so that AUTOINCREMENT ids restart at 1.
        DatabaseHelper.getInstance(context).database.apply {
            executeSql("DELETE FROM tbl_bellItem")
            executeSql("DELETE FROM tbl_bell_extend")
            executeSql("DELETE FROM tbl_bell")

            executeSql("DELETE FROM tbl_offer_option")
            executeSql("DELETE FROM tbl_offer_bell")
            executeSql("DELETE FROM tbl_offer_items")
            executeSql("DELETE FROM tbl_offer_extend")

            executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_bellItem';")
            executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_bell_extend';")
            executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_bell';")

            executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_offer_option';")
            executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_offer_bell';")
            executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_offer_items';")
            executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_offer_extend';")
        }
    }

    private fun insertBell(
        lastBellId: Int,
        lastExtendId: Int
    ): Int {

        try {

            val cur = PV.defaultCode
            val time = PV.currentTime()
            val date = PV.todayDate()

            // The id comes from the argument rather than from the table, so the caller must pass
            // the last used id.
            val newBellId = lastBellId + 1

            val billQuery = """
            INSERT INTO tbl_bell (
                                     Note,
                                     Decs,
                                     AddDiscountValue,
                                     AddDiscountType,
                                     AddDiscount,
                                     CashValue,
                                     IsCash,
                                     Cur_oper,
                                     Cur,
                                     AccountCash,
                                     Account,
                                     Time,
                                     Date,
                                     Type,
                                     Num1,
                                     ID
                                 )
                                 VALUES (
                                     'فاتورة بضاعة اول مدة - بعد التدوير',
                                     '',
                                     0,
                                     'v',
                                     'n',
                                     0,
                                     'n',
                                     0,
                                     $cur,
                                     2,
                                     6,
                                     '$time',
                                     '$date',
                                     1,
                                     1,
                                        $newBellId
                                 );

        """.trimIndent()

            // The bill is written before its extension row, which stores newBellId in bell_id.
            DatabaseHelper.getInstance(context).database.executeRaw(billQuery)

            val newExtendId = lastExtendId + 1

            val extendQuery = """
           INSERT INTO tbl_bell_extend (
                                           tax_type,
                                           bell_id,
                                           id
                                       )
                                       VALUES (
                                           'none',
                                           $newBellId,
                                           $newExtendId
                                       );

        """.trimIndent()

            DatabaseHelper.getInstance(context).database.executeRaw(extendQuery)

            return newBellId

        } catch (e: Exception) {
            // -1 is returned when either insert throws, including when the bill was written and
            // only the extension failed.
            return -1
        }
    }

    private fun insertBellItem(
        bellId: Int,
        item: ReconciliationStoreItem
    ) {

        try {

            // Each line copies the item's last price, unit, quantity and material id. An item with
            // matId 7, unitId 2, qty 12.5 and lastPrice 3.0 becomes Price 3.0, Unit 2, Qty 12.5
            // and Mat 7 under the given bill.
            val query = """
          INSERT INTO tbl_bellItem (
                             Price,
                             Unit,
                             Qty,
                             Mat,
                             Bell
                         )
                         VALUES (
                             ${item.lastPrice},
                             ${item.unitId},
                             ${item.qty},
                             ${item.matId},
                             $bellId
                         );

        """.trimIndent()

            DatabaseHelper.getInstance(context).database.executeRaw(query)

        } catch (e: Exception) {

        }
    }

    /**
     * The UPDATE has no WHERE, so it sets these six columns to 0 on every row of tbl_mat;
     * reconcileStore calls it once for each inserted line.
     */
    private fun resetItemTotals() {

        val query = """UPDATE tbl_mat
SET cost_sale = 0,
    profit = 0,
    inventory = 0,
    net_sale = 0,
    net_purchase = 0,
    qty_in_stock = 0
    """

        DatabaseHelper.getInstance(context).database.executeRaw(query)
    }
}
