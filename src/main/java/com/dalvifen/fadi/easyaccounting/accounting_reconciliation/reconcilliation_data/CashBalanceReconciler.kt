/*
 * Records a signed cash balance as a single opening row in tbl_kaid and reads the current cash
 * balance back through ReportItem. A zero balance writes nothing. For any other balance both
 * INSERT texts are built, and the sign of the balance chooses which one runs.
 */
package com.dalvifen.fadi.easyaccounting.accounting_reconciliation.reconcilliation_data

import android.content.Context

import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.ReportItem

class CashBalanceReconciler(private val context: Context) {

    fun saveCashBalance(balance: Double) {
        if (balance != 0.0) {
            insertOpeningBalance(balance)
        }
    }

    /**
     * Values are spliced straight into the SQL text. The two queries differ only in SourceTable
     * and in whether Madean or Daean carries the absolute amount, so -250.5 gives Madean 250.5 and
     * Daean 0.
     */
    private fun insertOpeningBalance(balance: Double) {
        val positiveQuery = """
            INSERT INTO tbl_kaid ( the_time,the_date,Note, Disc,SourceID, SourceTable,CashType,Cur,AccountCash,AccountOpp, Account,Madean, Daean)
                                    VALUES (
                         '${PV.currentTime()}',
                         '${PV.todayDate()}',
                         'صندوق افتتاحي',
                         '',
                         0,
                         6,
                         'n',
                         ${PV.defaultCode},
                         2,
                         5,
                         9,
                         0,
                         ${Math.abs(balance)}
                     );
        """.trimIndent()

        val negativeQuery = """
            INSERT INTO tbl_kaid ( the_time,the_date,Note, Disc,SourceID, SourceTable,CashType,Cur,AccountCash,AccountOpp, Account,Madean, Daean)
                                    VALUES (
                         '${PV.currentTime()}',
                         '${PV.todayDate()}',
                         'صندوق افتتاحي',
                         '',
                          0,
                         7,
                         'n',
                         ${PV.defaultCode},
                         2,
                         5,
                         9,
                         ${Math.abs(balance)},
                            0
                     );
        """.trimIndent()

        // AccountBalanceReconciler.reconcileAccounts deletes all of tbl_kaid, so a row inserted
        // here before that call is removed by it.
        if (balance > 0) {
            DatabaseHelper.getInstance(context).database.executeRaw(positiveQuery)
        } else {
            DatabaseHelper.getInstance(context).database.executeRaw(negativeQuery)
        }

        PV.isLicensed = true
    }

    /**
     * A null balance from the report is returned as 0.0.
     */
    fun getCashBalance(): Double {
        return ReportItem(context).getCashBalance(
            "",
            PV.defaultCode,
            ""
        ).balance ?: 0.0
    }
}
