package com.dalvifen.fadi.easyaccounting.gain

import android.content.Context
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.Database
import com.dalvifen.fadi.easyaccounting.PV
import model.Totals

/**
 * Facade class that coordinates profit calculations.
 *
 * This class delegates specific tasks (FIFO calculation, gain tracking) to their
 * respective specialized classes.
 */
class MatProfitCalculator(
    private val matId: Int,
    private val context: Context
) {

    private val database: Database = DatabaseHelper
        .getInstance(context)
        .getDatabase()

    /**
     * Recalculates the profit for the given [matId].
     */
    fun computeAndSave(): MatProfitTotal {

        // Convert Totals to MatProfit objects
        val matProfitList = loadQtyRows().map { totals ->
            MatProfit(
                id = totals.first,       // Row ID
                matId = totals.count,    // Item ID (stored in count)
                type = totals.last,      // Type (stored in last)
                qty = totals.maxValue,   // Quantity
                price = totals.average,  // Price
                gain = totals.weight,    // Gain
                cost = totals.rate       // Cost
            )
        }

        // Calculate FIFO Profit (Sales matching) on its own copies of the rows
        val fifoCalculator = FifoProfitCalc(matId, matProfitList.map { it.copy() }.toMutableList(), database)
        // FIFO runs first on its own copies, so edits it makes to the rows are not seen by the
        // gain pass.
        val totals = fifoCalculator.calculate()

        // Track Gain history for purchases on separate copies of the rows
        val gainTracker = GainTracker(matProfitList.map { it.copy() }.toMutableList(), database)
        // The outcome of this pass is not part of the returned totals.
        gainTracker.process()

        return totals
    }

    /**
     * Load all qty_rows for the current item.
     */
    fun loadQtyRows(): List<Totals> {
        val sql = """
                    select id ,type, qty,price,gain,tax ,price_without_tax ,cost ,matName as name ,bell from tbl_qty  where mat = $matId

                    """.trimIndent()

        val rows = mutableListOf<Totals>()
        // A null cursor or no matching rows yields an empty list.
        DatabaseHelper
            .getInstance(context)
            .getDatabase()
            .rawQuery(sql)?.use { c ->

                try {
                    if (c.moveToFirst()) {
                        while (!c.isAfterLast) {
                            val row = Totals().apply {
                                maxValue = c.getDouble(c.getColumnIndexOrThrow("qty"))   // qty
                                // scale and offset duplicate qty and gain; computeAndSave reads
                                // only maxValue and weight.
                                scale = c.getDouble(c.getColumnIndexOrThrow("qty"))  // qty
                                weight = c.getDouble(c.getColumnIndexOrThrow("gain"))   // gain
                                offset = c.getDouble(c.getColumnIndexOrThrow("gain"))    // gain
                                rate = c.getDouble(c.getColumnIndexOrThrow("cost"))  // cost
                                // total must be set before average below, which reads price when
                                // tax is 0.0 and price_without_tax otherwise.
                                total = c.getDouble(c.getColumnIndexOrThrow("tax"))  // tax
                                last = c.getInt(c.getColumnIndexOrThrow("type"))   // type integer
                                label = c.getString(c.getColumnIndexOrThrow("name"))   // matName
                                index = c.getInt(c.getColumnIndexOrThrow("bell"))        //  bell
                                // count carries the matId passed in, not a column value;
                                // computeAndSave maps it to MatProfit.matId.
                                count = matId // this is the item ID
                                // price without tax is used when the row has tax
                                average = c.getDouble(c.getColumnIndexOrThrow(if (total == 0.0) "price" else "price_without_tax"))
                                first = c.getInt(c.getColumnIndexOrThrow("ID")) // ID
                            }
                            rows += row
                            c.moveToNext()
                        }
                    }
                }
                catch (ex: Exception){
                    // Errors are logged and swallowed, and rows read before the failure are still
                    // returned, so the list may be partial.
                    PV.reportError(ex.toString())
                }

            }
        return rows
    }

    /**
     * Read the item's totals from tbl_mat.
     * Returns null if no row is found or profit is -1.
     */
    fun loadSummary(): MatProfitTotal? {
        val sql = """
           SELECT inventory,
               net_sale,
               net_purchase,
               cost_sale,
               qty_in_stock,
               IFNULL(profit, -1) AS profit
          FROM tbl_mat
               WHERE ID = $matId
        """.trimIndent()

        val result = database.rawQuery(sql)?.use { cursor ->
            if (cursor.moveToFirst()) {

                // NULL profit arrives as -1, the marker that loadSummary treats as not yet
                // computed; a real profit of -1 cannot be told apart from it.
                val profit = cursor.getDouble(cursor.getColumnIndexOrThrow("profit"))

                // damageValue is always 0.0 here because tbl_mat is not queried for it.
                MatProfitTotal(
                    matId = matId,
                    netSales = cursor.getDouble(cursor.getColumnIndexOrThrow("net_sale")),
                    netPurchases = cursor.getDouble(cursor.getColumnIndexOrThrow("net_purchase")),
                    qtyInStock = cursor.getDouble(cursor.getColumnIndexOrThrow("qty_in_stock")),
                    closingInventory = cursor.getDouble(cursor.getColumnIndexOrThrow("inventory")),
                    costOfSales = cursor.getDouble(cursor.getColumnIndexOrThrow("cost_sale")),
                    grossProfit = profit,
                    damageValue = 0.0
                )
            } else null
        }

        // Return null only if no row found OR profit = -1
        return if (result == null || result.grossProfit == -1.0) null else result
    }

    /**
     * The stored summary is used when present; a NULL profit (or one of exactly -1) triggers a
     * full FIFO recomputation instead.
     */
    fun getOrCompute(): MatProfitTotal = loadSummary() ?: computeAndSave()
}
