/*
 * Runs a one-shot reconciliation of the accounting database in the background, with a
 * ReconciliationOption choosing which data to keep. reconcile is the entry point: it vacuums the
 * database, then reads the cash balance and the highest ids of four tables. Next it runs the
 * enabled keep steps for accounts, store and cash in that fixed order, followed by a final reset
 * step. Each step builds its own helper from the shared context and reports its start through
 * onProgress.
 */
package com.dalvifen.fadi.easyaccounting.accounting_reconciliation.reconcilliation_data

import android.content.Context
import android.util.Log
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.reconciliation.ReconciliationOption

/**
 * Both callbacks are invoked from the coroutine running on Dispatchers.IO, so a caller that
 * updates views must switch to the main thread itself.
 */
class AccountingReconciliationController(
    private val context: Context,
    private val accountingReconciliationOption: ReconciliationOption,
    private val onProgress: (String) -> Unit,
    private val onReconcileFinished: () -> Unit
) {

    /**
     * Builds a fresh CashBalanceReconciler; reconcile calls this before any keep step, so the
     * value reflects the cash balance as it stood before reconciliation.
     */
    private suspend fun getCashValue(): Double {
        val cashBalanceReconciler = CashBalanceReconciler(context)
        return cashBalanceReconciler.getCashBalance()
    }

    private suspend fun keepAccountingData() {
        onProgress("Start: keepAccountingData")

        val accountBalanceReconciler = AccountBalanceReconciler(context)
        accountBalanceReconciler.reconcileAccounts()

    }

    private suspend fun keepCashData(cashValue: Double) {
        onProgress("Start: keepCashData")

        val cashBalanceReconciler = CashBalanceReconciler(context)
        // Saves the balance captured at the start of reconcile, not one read after the account and
        // store steps.
        cashBalanceReconciler.saveCashBalance(cashValue)
    }

    private suspend fun keepStoreData(storeCalcMethod: String) {
        onProgress("Start: keepStoreData")

        val reconciliationStore = ReconciliationStore(context)
        reconciliationStore.reconcileStore(storeCalcMethod)
    }

    private suspend fun vacuumDatabase() {
        // Issues a vacuum statement on the database of the instance returned by
        // DatabaseHelper.getInstance, before the balance and ids are read.
        DatabaseHelper.getInstance(context).database.execute("vacuum")
    }

    private suspend fun resetAllData(
        kaidId: Int,
        billsId: Int,
        billExtendId: Int,
        billItemId: Int
    ) {
        onProgress("Start: resetAllData")
        val vacuumer = DatabaseVacuumer(context)
        vacuumer.vacuum()
    }

    fun reconcile() {
        val reconciliationScope = GlobalScope.launch(Dispatchers.IO) {
            Log.d("Reconciliation: ", "reconcile: Started")
            // vacuum db
            withContext(Dispatchers.IO) {
                vacuumDatabase()
            }

            // The max ids are read before any keep step touches the tables, so resetAllData
            // receives the values from the start of the run.
            val maxIdReader = MaxIdReader(context)
            val cashValue = withContext(Dispatchers.IO) {
                getCashValue()
            }

            val maxKaidId = withContext(Dispatchers.IO) {
                maxIdReader.getMaxId("tbl_kaid")
            }

            val maxBillId = withContext(Dispatchers.IO) {
                maxIdReader.getMaxId("tbl_bell")
            }

            val maxBillExtend = withContext(Dispatchers.IO) {
                maxIdReader.getMaxId("tbl_bell_extend")
            }

            val maxBillItem = withContext(Dispatchers.IO) {
                maxIdReader.getMaxId("tbl_bellItem")
            }

            // Reconcile account
            if (accountingReconciliationOption.isKeepAccountingData) {
                withContext(Dispatchers.IO) {
                    keepAccountingData()
                }
            }
            // Reconcile store
            if (accountingReconciliationOption.isKeepStoreData) {
                withContext(Dispatchers.IO) {
                    keepStoreData(
                        accountingReconciliationOption.storeCalcMethod
                    )
                }
            }
            // Reconcile cash
            if (accountingReconciliationOption.isKeepCashData) {
                withContext(Dispatchers.IO) {
                    keepCashData(cashValue)
                }
            }
            // Reset all data
            withContext(Dispatchers.IO) {
                resetAllData(maxKaidId, maxBillId, maxBillExtend, maxBillItem)
            }
            Log.d("Reconciliation: ", "reconcile: done")

            // Reached only when every earlier step returned without throwing.
            onReconcileFinished()
        }
    }

}
