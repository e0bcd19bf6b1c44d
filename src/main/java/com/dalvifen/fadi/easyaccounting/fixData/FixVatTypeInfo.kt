/*
 * Finds bills whose extended record still has no VAT type id and fills in a VAT type id and a VAT
 * bill type id chosen from the bill's type code and cash flag. getBillVatInfos queries the
 * candidate bills, resolveVatTypes maps each one to a BellTaxInfo, and fix writes each result back
 * with one UPDATE per bill on an IO coroutine. fix also reports start, progress and finish to the
 * optional listener. hasBillsToFix runs the same query on the calling thread, so callers can
 * decide whether to start fix.
 */
package com.dalvifen.fadi.easyaccounting.fixData

import android.content.Context
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.Database
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.bells.BellTaxInfo
import currency.CurrencyHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FixVatTypeInfo(val context: Context, val listener: FixDataCallback? = null) {
    private val database: Database?

    init {
        this.database = if (context != null
        ) DatabaseHelper.getInstance(context).database else null
    }

    // Sets the missing VAT type ids of every bill found by getBillVatInfos
    fun fix() {
        // fix returns at once; the work runs in GlobalScope on the IO dispatcher, so every
        // listener callback arrives on a background thread.
        GlobalScope.launch(Dispatchers.IO) {
            val billVatInfos = getBillVatInfos()

            // The total count is sent before any update runs.
            listener?.onFixStarted(billVatInfos.size)

            var index = 0
            for (vatInfo in billVatInfos) {
                val bellTaxInfo = resolveVatTypes(vatInfo.type, vatInfo.isCash)

                val sql = """
                UPDATE tbl_bell_extend
                   SET vat_type_id = ${bellTaxInfo.vatTypeId},
                       vat_bill_type_id =  ${bellTaxInfo.vatBillTypeId}
                 WHERE bell_id = ${vatInfo.id};

            """.trimIndent()

                DatabaseHelper.getInstance(context).database.executeSqlResult(
                    sql
                )
                // Progress is reported after each UPDATE with a zero-based index, so for 3 bills
                // the calls are 0, 1 and 2, and no call carries the total.
                listener?.onFixProgress(index)
                index++
            }

            listener?.onFixFinished()
        }
    }

    /**
     * Runs the full query synchronously; call it off the main thread if the table can be large.
     */
    fun hasBillsToFix(): Boolean {
        val billVatInfos = getBillVatInfos()
        return billVatInfos.size > 0
    }

    fun resolveVatTypes(bell_type: String, isCash: Boolean): BellTaxInfo {
        val bellTaxInfo = BellTaxInfo()

        // The -1 defaults stay in place for any type code not matched by the when below.
        bellTaxInfo.vatTypeId = -1
        bellTaxInfo.vatBillTypeId = -1

        // Only types "1" and "2" use the cash flag to choose between the cash and credit bill
        // types; "13", "14" and "15" ignore it. Example: type "2" with isCash false gives
        // materialVatType().id and creditPurchaseBillVatType().id.
        when (bell_type) {
            "1" -> {
                bellTaxInfo.vatTypeId = CurrencyHelper.saleVatType().id
                bellTaxInfo.vatBillTypeId =
                    if (isCash) CurrencyHelper.cashSaleBillVatType().id
                    else CurrencyHelper.creditSaleBillVatType().id
            }

            "2" -> {
                bellTaxInfo.vatTypeId = CurrencyHelper.materialVatType().id
                bellTaxInfo.vatBillTypeId = if (isCash)
                    CurrencyHelper.cashPurchaseBillVatType().id else CurrencyHelper.creditPurchaseBillVatType().id
            }

            "13" -> {
                bellTaxInfo.vatTypeId = CurrencyHelper.materialVatType().id
                bellTaxInfo.vatBillTypeId = CurrencyHelper.materialBillVatType().id
            }

            "14" -> {
                bellTaxInfo.vatTypeId = CurrencyHelper.saleVatType().id
                bellTaxInfo.vatBillTypeId = CurrencyHelper.saleBillVatType().id
            }

            "15" -> {
                bellTaxInfo.vatTypeId = CurrencyHelper.materialVatType().id
                bellTaxInfo.vatBillTypeId = CurrencyHelper.otherBillVatType().id
            }
        }
        return bellTaxInfo
    }

    // Bills with a tax type whose VAT type id is still unset
    private fun getBillVatInfos(): ArrayList<BillVatInfoToFix> {
        val list: ArrayList<BillVatInfoToFix> = ArrayList()

        try {
            // Selects bills whose vat_type_id is null or at most 0, whose tax_type is not 'none',
            // and whose type is one of the five codes that resolveVatTypes handles; String.format
            // has no arguments here and returns the text unchanged.
            val sql = String.format(
                "SELECT bell_id,\n       IsCash AS iscash,\n       tbell.Type AS type\n  FROM tbl_bell_extend AS tbellextend\n       INNER JOIN\n       tbl_bell AS tbell ON tbell.id = tbellextend.bell_id\n WHERE (tbellextend.vat_type_id <= 0 OR \n        tbellextend.vat_type_id IS NULL) AND \n       tbellextend.tax_type NOT LIKE 'none' AND \n       tbell.Type IN (1, 2, 13, 14, 15);\n\n"
            )

            if (database != null) {
                val cursor = database.rawQuery(sql)
                try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        val id = cursor.getInt(cursor.getColumnIndexOrThrow("bell_id"))
                        val isCash =
                            cursor.getString(cursor.getColumnIndexOrThrow("iscash")) == "y"

                        val type: String = cursor.getString(cursor.getColumnIndexOrThrow("type"))

                        list.add(
                            BillVatInfoToFix(
                                id, type,
                                isCash
                            )
                        )

                        cursor.moveToNext()
                    }
                }
                } finally {
                    // The cursor is closed even when a column lookup throws.
                    cursor.close()
                }
            }
        } catch (e: Exception) {
            // Errors are logged and the rows collected so far are returned, so a failure can yield
            // an empty or partial list.
            PV.logError(e.toString())
        }
        return list
    }
}
