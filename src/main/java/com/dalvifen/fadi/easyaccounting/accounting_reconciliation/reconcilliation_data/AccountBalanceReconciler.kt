/*
 * Replaces every row of tbl_kaid with one opening entry per account whose rounded balance is
 * non-zero. reconcileAccounts loads the balances first. Only when some exist does it clear the
 * table and reset its id counter, then insert the entries through CashEntry, so an empty result
 * leaves the old rows untouched.
 */
package com.dalvifen.fadi.easyaccounting.accounting_reconciliation.reconcilliation_data

import android.content.Context

import app.reconciliation.ReconciliationAccountBalance
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import kotlin.math.abs
import model.CashEntry
import model.LedgerRow

class AccountBalanceReconciler(private val context: Context) {

    fun reconcileAccounts() {
        val balances = loadAccountBalances()
        // Returning before the delete keeps the existing entries when there is nothing to replace
        // them with.
        if (balances.isEmpty()) return

        clearAccountTable()

        balances.forEach { item ->
            if (item.balance != 0.0) {
                insertBalanceEntry(item)
            }
        }
    }

    /**
     * Rows whose balance rounds to zero at four decimals are dropped by the query; account and
     * amount come back as strings and are converted here.
     */
    private fun loadAccountBalances(): List<ReconciliationAccountBalance> {
        return LedgerRow(context).loadAccountBalances(
            " AND round( B.bellkaid,4) != 0 ",
            "", PV.defaultCode,"","0","2147483647",
            "", " order by accountName "
        ).map { item ->
            ReconciliationAccountBalance(
                accountId = item.account.toInt(), balance = item.amount.toDouble()
            )
        }
    }

    private fun clearAccountTable() {
        DatabaseHelper.getInstance(context).database.apply {
            executeSql("DELETE FROM tbl_kaid")
            // Setting the sqlite_sequence row to 0 makes the next AUTOINCREMENT id for tbl_kaid
            // start again from 1.
            executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_kaid';")
        }
    }

    private fun insertBalanceEntry(item: ReconciliationAccountBalance) {
        CashEntry(context).apply {
            account = item.accountId.toString()
            accountName = ""
            // The amount is stored unsigned and the sign picks the column: 150.0 puts the
            // formatted 150 in daean with madean "0", while -40.0 puts the formatted 40 in madean
            // with daean "0".
            val absAmount = abs(item.balance)
            val formatted = PV.formatMoney(absAmount)

            if (item.balance > 0) {
                accountOpp = "8"
                accountCash = "5"
                madean = "0"
                daean = formatted
                sourceTable = "11"
            } else {
                accountOpp = "7"
                accountCash = "5"
                madean = formatted
                daean = "0"
                sourceTable = "10"
            }

            note = "صافي الحساب لتاريخه"
            disc = ""
            cashType = "n"
            theDate = PV.todayDate()
            sourceId = "0"
            accountType = "c"
            extraV = ""
            extraT = ""
            extraS = ""
            extraR = ""
            theTime = PV.currentTime()
            cur = PV.defaultCode
            insertRows()
        }
    }
}
