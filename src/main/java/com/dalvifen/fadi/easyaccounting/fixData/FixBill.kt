/*
 * Recomputes each bill's summary row in tbl_bell_extend from its item rows and rewrites the row
 * only when a stored value differs. fix runs on an IO coroutine: in batch mode it first runs
 * deleteOrphanBills, then takes bill ids from the constructor list (deduplicated) or from
 * queryBillIds, and calls fixBill for each one with its position. fixBill reads recomputed and
 * stored values in one query into two BellTaxInfo holders, derives the final figures with
 * calculateGain, and compares them with isUnchanged before calling updateExtend. The listener
 * hears the start count, then progress by index, then finish. hasEmptyTotals is a separate check
 * callers can use to decide whether a repair is needed.
 */
package com.dalvifen.fadi.easyaccounting.fixData

import android.content.Context
import android.database.Cursor
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.Database
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.ServerMessage
import com.dalvifen.fadi.easyaccounting.bells.BellTaxInfo
import com.dalvifen.fadi.easyaccounting.bells.TaxType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FixBill(
    bellIds: ArrayList<Int>?,
    context: Context,
    progressListener: FixDataCallback?
) {
    /**
     * A null list makes fix pick ids from the database; an empty list makes a batch run fix no
     * bills.
     */
    private var bellIds: ArrayList<Int>? = null
    private var progressListener: FixDataCallback? = null
    private val appContext: Context = context
    /**
     * Resolved once at construction; when it is null, the query and update methods do nothing.
     */
    private val database: Database? = DatabaseHelper.getInstance(context).database

    init {
        this.bellIds = bellIds
        this.progressListener = progressListener
    }


    /**
     * index is the bill's position in the current run, passed to the listener; it is not the bill
     * id.
     */
    private fun fixBill(billId: Int, index: Int) {
        try {
            // Without GROUP BY the aggregates fold all item rows of the bill into one row. tdisAdd
            // yields a signed adjustment: for percentage type 'p' it sums
            // qty*(1+tax_oper)*price*value/100, negated for 'd'; for fixed type 'v' it adds
            // ±value. Example: two items of qty 2 at price 50, tax_oper 0, 'd' with 'p' 10 gives
            // -10 each, so -20; 'd' with 'v' 15 gives -15.
            val strQuery = """
SELECT
       tbill.id as bell_id,
       ifnull(sum(qty), 0) AS qty_sum,
       ifnull(count(tbellitem.id), 0) AS items_count,
       ifnull(sum(gain), 0) AS gain_mat,
       ifnull(sum(cost), 0) AS cost_mat,
       ifnull(sum(qty * price), 0) AS total_mat_price,
       ifnull(tdisAdd.value,0) as dis_add_value,
       textend.tax_type as tax_type,
       textend.tax_value as tax_value, 
       textend.total_without_tax as total_without_tax, 
       textend.total_with_tax as total_with_tax, 
       textend.sale_tax_value as sale_tax_value, 
       textend.purch_tax_value as purch_tax_value ,
       textend.tax_status as tax_status ,
       tbill.AddDiscount as dis_add_type,
       
       
       textend.total_mat_price as old_total_mat_price,
       textend.dis_add_value as old_dis_add_value,
       textend.final_total as old_final_total,
       textend.qty_sum as old_qty_sum,
       textend.items_count as old_items_count,
       textend.cost_mat as old_cost_mat,
       textend.gain_mat as old_gain_mat,
       textend.cost_final as old_cost_final,
       textend.gain_final as old_gain_final
  FROM tbl_bellItem as tbellitem
  inner join tbl_bell as tbill on tbill.id  = tbellitem.Bell
  inner join tbl_bell_extend as textend on textend.bell_id = tbellitem.Bell
  inner join (select tmain.id as bill_id,    ifnull( sum( ( qty*(1+tax_oper)*price * (case  when (AddDiscount ='d' and AddDiscountType = 'p')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'p')  THEN AddDiscountValue  ElSE 0 END)/100.0) ),0)  
                           + (case  when (AddDiscount ='d' and AddDiscountType = 'v')   THEN -1*AddDiscountValue WHEN  (AddDiscount ='a' and AddDiscountType = 'v')  THEN AddDiscountValue  ElSE 0 END) as value
                           from tbl_bellItem as titem
                           inner join tbl_bell as tmain on tmain.ID = titem.Bell
                           where titem.bell = $billId
                           ) as tdisAdd on tdisAdd.bill_id = tbellitem.Bell
 WHERE tbellitem.bell = $billId;

               """.trimIndent()


            // newBell receives the recomputed figures and oldBell the stored ones. Both are fresh
            // for each call.
            val newBell = BellTaxInfo(appContext)
            val oldBell = BellTaxInfo(appContext)
            database?.let { database ->
                val cursor = database.rawQuery(strQuery)
                cursor?.use {
                    if (it.moveToFirst()) {
                        // The aggregate query returns a single row, so this body runs at most
                        // once.
                        while (!it.isAfterLast) {
                            newBell.taxValue = it.getInt(it.getColumnIndexOrThrow("tax_value"))
                            newBell.bellId = it.getInt(it.getColumnIndexOrThrow("bell_id"))

                            // بيانات جديدة
                            newBell.taxType = readTaxType(it)
                            newBell.totalWithoutTax = it.getDouble(it.getColumnIndexOrThrow("total_without_tax"))
                            newBell.totalWithTax = it.getDouble(it.getColumnIndexOrThrow("total_with_tax"))
                            newBell.saleTaxValue = it.getDouble(it.getColumnIndexOrThrow("sale_tax_value"))
                            newBell.purchTaxValue = it.getDouble(it.getColumnIndexOrThrow("purch_tax_value"))


                            newBell.qtySum = it.getDouble(it.getColumnIndexOrThrow("qty_sum"))
                            newBell.itemsCount = it.getDouble(it.getColumnIndexOrThrow("items_count"))
                            newBell.gainMat = it.getDouble(it.getColumnIndexOrThrow("gain_mat"))
                            newBell.costMat = it.getDouble(it.getColumnIndexOrThrow("cost_mat"))
                            newBell.totalMatPrice = it.getDouble(it.getColumnIndexOrThrow("total_mat_price"))
                            newBell.disAddValue = it.getDouble(it.getColumnIndexOrThrow("dis_add_value"))
                            // Only 'd' and 'a' change the figures in calculateGain; any other
                            // value, or null, leaves the item totals as they are.
                            val disAddType = it.getString(it.getColumnIndexOrThrow("dis_add_type"))

                            //  حساب القيم المشتقة
                            calculateGain(newBell, disAddType)

                            // بيانات قديمة
                            oldBell.qtySum = it.getDouble(it.getColumnIndexOrThrow("old_qty_sum"))
                            // The stored figures go into oldBell only for comparison; they are
                            // never written back.
                            oldBell.itemsCount = it.getDouble(it.getColumnIndexOrThrow("old_items_count"))
                            oldBell.gainMat = it.getDouble(it.getColumnIndexOrThrow("old_gain_mat"))
                            oldBell.costMat = it.getDouble(it.getColumnIndexOrThrow("old_cost_mat"))
                            oldBell.totalMatPrice = it.getDouble(it.getColumnIndexOrThrow("old_total_mat_price"))
                            oldBell.disAddValue = it.getDouble(it.getColumnIndexOrThrow("old_dis_add_value"))
                            oldBell.finalTotal = it.getDouble(it.getColumnIndexOrThrow("old_final_total"))
                            oldBell.costFinal = it.getDouble(it.getColumnIndexOrThrow("old_cost_final"))
                            oldBell.gainFinal = it.getDouble(it.getColumnIndexOrThrow("old_gain_final"))

                            it.moveToNext()
                        }
                    }
                }

                // مقارنة شاملة
                if (!isUnchanged(newBell, oldBell)) {
                    // updateExtend reports progress itself, so it is not reported here.
                    updateExtend(newBell, index)
                } else {
                    progressListener?.onFixProgress(index)
                }
            }
        } catch (ex: Exception) {
            // A failed bill still reports its index, so the listener's count keeps advancing. The
            // exception is not logged.
            progressListener?.onFixProgress(index)
        }

    }


    /**
     * With all false, only bills whose stored final_total is exactly 0 are picked; with all true,
     * every extend row is picked. On error it logs and returns whatever ids were read so far.
     */
    private fun queryBillIds(all: Boolean): ArrayList<Int> {
        val result = ArrayList<Int>()

        try {
            var strQuery = """select bell_id as bell_id from tbl_bell_extend where final_total = 0"""
            if (all) {
                strQuery = """select bell_id from tbl_bell_extend """
            }

            // If the database is null, the result is an empty list.
            database?.let { database ->
                database.rawQuery(strQuery).use { cursor ->
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast) {
                            result.add(cursor.getInt(cursor.getColumnIndexOrThrow("bell_id")))
                            cursor.moveToNext()
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            PV.logError(ex.toString())
        }

        return result
    }


    /**
     * The 'd' and 'a' branches use the same formulas because disAddValue already carries its sign
     * from the query. Example with no tax: totalMatPrice 200, gainMat 40, costMat 160 and
     * disAddValue -20 give finalTotal 180, gainFinal 20 and costFinal 180. A gain or cost of
     * exactly 0 stays 0 instead of taking the adjustment.
     */
    private fun calculateGain(bell: BellTaxInfo, disAddType: String?) {
        val finalTotal: Double
        val gainFinal: Double
        val costFinal: Double

        // حساب finalTotal وgainFinal بناءً على نوع الضريبة ونوع الخصم
        if (bell.taxType == TaxType.none) {
            // بدون ضريبة
            when (disAddType) {
                "d" -> { // خصم
                    finalTotal = bell.totalMatPrice + bell.disAddValue
                    gainFinal = if (bell.gainMat != 0.0) bell.gainMat + bell.disAddValue else 0.0
                    costFinal = if (bell.costMat != 0.0) bell.costMat - bell.disAddValue else 0.0
                }

                "a" -> { // إضافة
                    finalTotal = bell.totalMatPrice + bell.disAddValue
                    gainFinal = if (bell.gainMat != 0.0) bell.gainMat + bell.disAddValue else 0.0
                    costFinal = if (bell.costMat != 0.0) bell.costMat - bell.disAddValue else 0.0
                }

                else -> {
                    // With no recognised adjustment type, disAddValue is ignored even when it is
                    // nonzero.
                    finalTotal = bell.totalMatPrice
                    gainFinal = bell.gainMat
                    costFinal = bell.costMat
                }
            }
        } else {
            // مع ضريبة
            finalTotal = bell.totalWithTax
            // With a tax type, finalTotal is copied from the stored total_with_tax rather than
            // recomputed, so only gain and cost depend on the adjustment here.
            when (disAddType) {
                "d" -> { // خصم
                    gainFinal = if (bell.gainMat != 0.0) bell.gainMat + bell.disAddValue else 0.0
                    costFinal = if (bell.costMat != 0.0) bell.costMat - bell.disAddValue else 0.0
                }

                "a" -> { // إضافة
                    gainFinal = if (bell.gainMat != 0.0) bell.gainMat + bell.disAddValue else 0.0
                    costFinal = if (bell.costMat != 0.0) bell.costMat - bell.disAddValue else 0.0
                }

                else -> {
                    gainFinal = bell.gainMat
                    costFinal = bell.costMat
                }
            }
        }

        // تعيين القيم المحسوبة
        bell.finalTotal = finalTotal
        bell.gainFinal = gainFinal
        bell.costFinal = costFinal
    }

    /**
     * A null, missing or unknown name makes valueOf or the column lookup throw, and the result
     * falls back to TaxType.none.
     */
    private fun readTaxType(cursor: Cursor): TaxType {
        return try {
            val name = cursor.getString(cursor.getColumnIndexOrThrow("tax_type"))
            TaxType.valueOf(name)
        } catch (_: Exception) {
            TaxType.none
        }
    }

    /**
     * A stored itemsCount of 0 always forces a rewrite. Comparison is exact Double equality, so
     * any rounding difference counts as a change. The tax fields are not compared.
     */
    private fun isUnchanged(recomputed: BellTaxInfo, old: BellTaxInfo): Boolean {
        if (old.itemsCount == 0.0) return false

        return recomputed.totalMatPrice == old.totalMatPrice &&
                recomputed.disAddValue == old.disAddValue &&
                recomputed.finalTotal == old.finalTotal &&
                recomputed.qtySum == old.qtySum &&
                recomputed.itemsCount == old.itemsCount &&
                recomputed.costMat == old.costMat &&
                recomputed.gainMat == old.gainMat &&
                recomputed.costFinal == old.costFinal &&
                recomputed.gainFinal == old.gainFinal
    }

    /**
     * Progress is reported before the write runs. An exception from executeRaw propagates to
     * fixBill's catch.
     */
    private fun updateExtend(bell: BellTaxInfo, index: Int) {
        val strQuery = """
            UPDATE tbl_bell_extend
               SET
                   total_mat_price = ${PV.formatDecimal(bell.totalMatPrice, -1)},
                   dis_add_value =${PV.formatDecimal(bell.disAddValue, -1)},
                   final_total =${PV.formatDecimal(bell.finalTotal, -1)},
                   qty_sum =${PV.formatDecimal(bell.qtySum, -1)},
                   items_count =${PV.formatDecimal(bell.itemsCount, -1)},
                   cost_mat =${PV.formatDecimal(bell.costMat, -1)},
                   gain_mat =${PV.formatDecimal(bell.gainMat, -1)},
                   cost_final =${PV.formatDecimal(bell.costFinal, -1)},
                   gain_final =${PV.formatDecimal(bell.gainFinal, -1)}
                   where bell_id = ${bell.bellId}
        """.trimIndent()
        progressListener?.onFixProgress(index)

        database?.let { db ->
            db.executeRaw(strQuery)
        }

    }


    /**
     * fixBillOnlyId 0 selects batch mode. Any other value fixes just that bill at index 0, with no
     * orphan cleanup and no flag reset. The call returns at once, and listener callbacks arrive on
     * an IO thread.
     */
    fun fix(isForceAll: Boolean, fixBillOnlyId: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            if (fixBillOnlyId == 0) {
                // Cleanup runs first, so bills it deletes are not queried or fixed afterwards.
                deleteOrphanBills()
                val idsToFix = ArrayList<Int>()
                if (bellIds == null) {
                    idsToFix.addAll(
                        queryBillIds(isForceAll)
                    )
                } else if (bellIds!!.isNotEmpty()) {
                    // toSet drops repeated ids and keeps first-seen order, so indices run from 0
                    // to the deduplicated size minus 1.
                    idsToFix.addAll(bellIds!!.toSet().toList())
                }


                // The count is taken after deduplication, so it matches the number of fixBill
                // calls that follow.
                progressListener?.onFixStarted(idsToFix.size)
                idsToFix.forEachIndexed { index, billId ->
                    fixBill(billId, index)
                }
                // The flag is cleared only after a batch run, even if single bills failed.
                PM.putBooleanNoContext(
                    PM.names.isNeedToFixBellAll, false
                )
            } else {
                fixBill(fixBillOnlyId, 0)
            }
            // The finish callback is sent in both modes.
            progressListener?.onFixFinished()
        }
    }

    fun getBellIds(): ArrayList<Int>? {
        return bellIds
    }

    fun getProgressListener(): FixDataCallback? {
        return progressListener
    }


    /**
     * Returns true only when the table has rows and their final_total values sum to exactly 0. For
     * an empty table, ifnull turns the null sum into 1 and the count is 0, so the result is false.
     * Example: three rows all at 0 give true. On error it logs and returns false.
     */
    fun hasEmptyTotals(): Boolean {
        var result = false
        var finalTotal = 0.0
        var countRow = 0.0
        try {
            val query =
                """select ifnull(sum(final_total),1) as sum_final ,ifnull(count(id),0) as count_row  from tbl_bell_extend"""

            database?.let { db ->
                val cursor = db.rawQuery(query)
                cursor?.let { cursor ->
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast) {
                            finalTotal = cursor.getDouble(cursor.getColumnIndexOrThrow("sum_final"))
                            countRow = cursor.getDouble(cursor.getColumnIndexOrThrow("count_row"))
                            cursor.moveToNext()
                        }
                        cursor.close()
                    }
                }
            }
        } catch (ex: Exception) {
            PV.logError(ex.toString())
        }


        if (finalTotal == 0.0 && countRow > 0) {
            result = true
        }
        return result
    }


    /**
     * Runs five statements in order: the two account updates, then deletion of extend rows for
     * bills with no items, then deletion of those bills, then deletion of items whose bill is
     * missing. Extend rows must go before their bills, because their subquery finds item-less
     * bills through tbl_bell itself. Only the result of the last statement is returned.
     */
    fun deleteOrphanBills(): ServerMessage {
        if (appContext != null) {

            // Reassign bill accounts, then delete invoices with no items and items with no invoice
            DatabaseHelper.getInstance(appContext)
                .database.executeSqlResult("update tbl_bell set account = -6 where account = -2 and type != 17;")

            DatabaseHelper.getInstance(appContext)
                .database.executeSqlResult("update tbl_bell set account = '-2' where  type = 17;")

            DatabaseHelper.getInstance(appContext)
                .database.executeSqlResult("""DELETE FROM tbl_bell_extend
      WHERE bell_id IN (
    SELECT bellId
      FROM (
               SELECT tbell.id AS bellId,
                      tbellitem.id AS itemid
                 FROM tbl_bell AS tbell
                      LEFT JOIN
                      tbl_bellitem AS tbellitem ON tbell.id = tbellitem.bell
           )
     WHERE itemid IS NULL
);
""")


            DatabaseHelper.getInstance(appContext)
                .database.executeSqlResult("""DELETE FROM tbl_bell
      WHERE id IN (
    SELECT bellId
      FROM (
               SELECT tbell.id AS bellId,
                      tbellitem.id AS itemid
                 FROM tbl_bell AS tbell
                      LEFT JOIN
                      tbl_bellitem AS tbellitem ON tbell.id = tbellitem.bell
           )
     WHERE itemid IS NULL
);""")

            // Items are removed last, so bills emptied by this step are not deleted in the same
            // call.
            return DatabaseHelper.getInstance(appContext)
                .database.executeSqlResult(
                    """DELETE FROM tbl_bellitem
      WHERE id NOT IN (
    SELECT tblItem.id
      FROM tbl_bellItem AS tblItem
           INNER JOIN
           tbl_bell AS tbell ON tblItem.Bell = tbell.id
);

"""
                )
        }

        return ServerMessage(0, "error", "ar", "")
    }

}
