/*
 * Shows one material's totals in a dialog. On view creation it sets up the buttons and starts a
 * coroutine that computes totals with MatProfitCalculator and loads the Material on the IO
 * dispatcher, then writes formatted amounts into the text views. The loaded material is kept in
 * the mat field, where the search button reads it to pass to mat_flow_search through TempStore.
 */
package com.dalvifen.fadi.easyaccounting.gain

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.mat_flow_search
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.Material

/**
 * The constructor values live only in this instance, so the system cannot restore them when it
 * rebuilds the dialog.
 */
class MatProfitTotalDialog(
    private val matId: Int = 0,
    private val showSearch: Boolean = false
) : WidthRatioDialog() {

    /**
     * Each lookup runs once, on first use after the view exists, and the result is cached. NONE
     * skips locking because these views are only used on the main thread.
     */
    private val nameView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.dlg_matprofit_name) }
    private val inTotalView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.dlg_matprofit_in_total) }
    private val outTotalView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.dlg_matprofit_out_total) }
    private val balanceView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.dlg_matprofit_balance) }
    private val profitView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.dlg_matprofit_profit) }
    private val totalView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.dlg_matprofit_total) }
    private val searchButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.dlg_matprofit_search_btn) }
    private val cancelButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.dlg_matprofit_cancel_btn) }
    private val progressBar by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<ProgressBar>(R.id.dlg_matprofit_progress) }
    /**
     * Null until loadItems finishes loading, so a search click before then does nothing.
     */
    private var mat: Material? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_mat_profit_total, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its data and callback, so it closes.
        if (savedInstanceState != null) return dismiss()
        searchButton.visibility = if (showSearch) View.VISIBLE else View.GONE
        searchButton.setOnClickListener { onSearchClick(it) }
        cancelButton.setOnClickListener { onCloseClick(it) }
        loadItems()
    }

    private fun openSearch() {
        mat?.let {
            // The material is stored under "getMat" before the activity starts, so it is already
            // in place when the activity opens.
            TempStore.put(it, "getMat")
            startActivity(Intent(requireContext(), mat_flow_search::class.java))
        }
    }

    private fun onSearchClick(view: View) {
        openSearch()
        // The dialog closes even when mat is still null and no search was opened.
        dismiss()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun loadItems() {
        val matProfitController = MatProfitCalculator(matId, requireContext())
        val matController = Material(requireContext())
        // lifecycleScope ties the coroutine to this dialog, so it is cancelled when the dialog is
        // destroyed.
        lifecycleScope.launch {
            progressBar.visibility = View.VISIBLE

            // Totals are computed first and the material is loaded afterwards. The two IO calls
            // run one after the other, not at the same time.
            val totals = withContext(Dispatchers.IO) { matProfitController.getOrCompute() }
            mat = withContext(Dispatchers.IO) { matController.loadMaterial(matId) }
            progressBar.visibility = View.GONE

            // If loadMaterial returned null, the !! throws here.
            bindTotals(totals, mat!!)
        }
    }

    // Missing values or failed formatting are shown as "N/A"
    private fun bindTotals(totals: MatProfitTotal, mat: Material) {
        nameView.text = mat.name
        // The field shown by each view is the one named in its statement. For example, if netSales
        // is null, inTotalView shows "N/A".
        inTotalView.text = totals.netSales?.let {
            PV.formatAmount(it)
        } ?: "N/A"
        outTotalView.text = totals.netPurchases?.let {
            PV.formatAmount(it)
        } ?: "N/A"
        balanceView.text = totals.costOfSales?.let {
            PV.formatAmount(it)
        } ?: "N/A"
        profitView.text = totals.closingInventory?.let {
            PV.formatAmount(it)
        } ?: "N/A"
        totalView.text = totals.grossProfit?.let {
            PV.formatAmount(it)
        } ?: "N/A"
    }
}
