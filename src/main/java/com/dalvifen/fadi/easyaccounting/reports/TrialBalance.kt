/*
 * Shows a screen that adds three figures into one total: the cash balance, the ledger's credit
 * minus debit totals, and the value of stock with a positive quantity. onCreate inflates the
 * layout and starts a load in "last" mode. Each radio click then relabels the mode and reloads
 * with that mode's string, which is passed to the stock summary. Every load runs as a coroutine in
 * refreshScope on the main thread, which lets the views be looked up lazily without locking.
 * onDestroy cancels that scope.
 */
package com.dalvifen.fadi.easyaccounting.reports

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.ReportItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import model.ItemDao
import model.LedgerRow

class TrialBalance : AppCompatActivity(), View.OnClickListener {
    /**
     * Each view property is looked up once, on first access, and that access must come after
     * setContentView. A missing id throws rather than yielding null.
     */
    val TotalView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.totalValue)
            ?: throw IllegalArgumentException("View with id ${R.id.totalValue} not found")
    }
    val layoutC by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.layout_c)
            ?: throw IllegalArgumentException("View with id ${R.id.layout_c} not found")
    }
    val avgRadio by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RadioButton>(R.id.radio_avg)
            ?: throw IllegalArgumentException("View with id ${R.id.radio_avg} not found")
    }
    val modeLabel by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.stock_num)
            ?: throw IllegalArgumentException("View with id ${R.id.stock_num} not found")
    }
    val LayoutF by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.layout_f)
            ?: throw IllegalArgumentException("View with id ${R.id.layout_f} not found")
    }
    val debitView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.debit_value)
            ?: throw IllegalArgumentException("View with id ${R.id.debit_value} not found")
    }
    val balanceView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.balance_value)
            ?: throw IllegalArgumentException("View with id ${R.id.balance_value} not found")
    }
    val creditView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.credit_value)
            ?: throw IllegalArgumentException("View with id ${R.id.credit_value} not found")
    }
    val lastRadio by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RadioButton>(R.id.radio_last)
            ?: throw IllegalArgumentException("View with id ${R.id.radio_last} not found")
    }
    val storeValueView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.storeValue)
            ?: throw IllegalArgumentException("View with id ${R.id.storeValue} not found")
    }
    val layoutQ by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.layout_q)
            ?: throw IllegalArgumentException("View with id ${R.id.layout_q} not found")
    }
    val layoutR by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.layout_r)
            ?: throw IllegalArgumentException("View with id ${R.id.layout_r} not found")
    }
    val layoutS by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.layout_s)
            ?: throw IllegalArgumentException("View with id ${R.id.layout_s} not found")
    }
    val layoutT by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.layout_t)
            ?: throw IllegalArgumentException("View with id ${R.id.layout_t} not found")
    }
    val layoutU by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.layout_u)
            ?: throw IllegalArgumentException("View with id ${R.id.layout_u} not found")
    }
    /**
     * Holds every load launched by getData. It is cancelled in onDestroy so a pending load cannot
     * write to views after the activity is gone.
     */
    private val refreshScope = MainScope()

    /**
     * Only the two radio buttons are handled, matched against the stored views. Each click sets
     * the mode label and reloads every figure, not just the stock value.
     */
    override fun onClick(v: View?) {
        when (v) {
            lastRadio -> {
                modeLabel.text = getString(R.string.last_mode)
                getData("last")
            }

            avgRadio -> {
                modeLabel.text = getString(R.string.avg_mode)
                getData("avg")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before getData and the isChecked call, because any lazy view lookup made
        // earlier would find nothing and throw.
        setContentView(R.layout.activity_trial_balance)

        // The launch is dispatched rather than run inline, so this first load starts after
        // onCreate returns and the listeners are set.
        getData("last")
        lastRadio.isChecked = true
        lastRadio.setOnClickListener(this)
        avgRadio.setOnClickListener(this)
    }

    override fun onDestroy() {
        refreshScope.cancel()
        super.onDestroy()
    }

    fun getData(storeType: String) {
        refreshScope.launch(Dispatchers.Main) {
            // Sums the cash balance, the ledger credit minus debit, and the stock value. For
            // example, cash debit 500 and credit 200 give 300, ledger rows ["1000", "1500"] add
            // 500, and stock worth 700 makes the total 1500.
            var totalBalance = 0.0

            val balance = ReportItem(this@TrialBalance).getCashBalance("", PV.defaultCode, "")
            // When no cash balance comes back, its view keeps its previous text and nothing is
            // added to the total.
            balance?.let {
                balanceView?.text = PV.formatAmount(it.totalDebit - it.totalCredit)
                totalBalance += (it.totalDebit - it.totalCredit)
            }

            val ledgerDao = LedgerRow(this@TrialBalance)
            val balRowsU: List<String> =
                ledgerDao.loadBalanceTotals("", "", PV.defaultCode, "")

            // loadBalanceTotals must return at least two entries: index 0 is shown as debit and
            // index 1 as credit.
            debitView.text = PV.formatMoneyParsed(balRowsU[0])
            creditView.text = PV.formatMoneyParsed(balRowsU[1])

            totalBalance = totalBalance + PV.parseDoubleSafe(balRowsU[1]) -
                    PV.parseDoubleSafe(balRowsU[0])

            // Stock value, only items with a positive quantity
            val itemDao = ItemDao(this@TrialBalance)
            val storeValue = itemDao.getSummary("( T.Qty > 0)", PV.defaultCode, storeType)

            storeValueView.text = PV.formatAmount(storeValue.totalDebit)
            totalBalance += storeValue.totalDebit

            // These rows are hidden on every load, including reloads after a mode change.
            layoutU?.visibility = View.GONE
            layoutQ?.visibility = View.GONE
            layoutS?.visibility = View.GONE
            layoutR?.visibility = View.GONE
            layoutC?.visibility = View.GONE
            LayoutF?.visibility = View.GONE
            layoutU?.visibility = View.GONE
            layoutT?.visibility = View.GONE

            TotalView?.text = "${getString(R.string.total)} : ${PV.formatAmount(totalBalance)}"
        }
    }
}
