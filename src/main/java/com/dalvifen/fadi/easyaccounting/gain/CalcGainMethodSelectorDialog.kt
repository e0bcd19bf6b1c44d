/*
 * Lets the user choose between the old and new gain calculation methods and, when a change is
 * confirmed, saves it, recalculates gain and opens the matching gain screen. The choice is held in
 * useOldMethod and compared with initialUseOldMethod, which is captured when the dialog is built.
 * Tapping either option view sets the flag and redraws the highlight. Confirm either dismisses
 * when nothing changed, or asks for confirmation and then saves the setting, updates
 * startup.companyInfo and shows DialogFixProfit, whose completion opens GainTotal2Old or
 * GainTotal2.
 */
package com.dalvifen.fadi.easyaccounting.gain

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.fixData.DialogFixProfit
import com.dalvifen.fadi.easyaccounting.fixData.FixType
import com.dalvifen.fadi.easyaccounting.gain_old.GainTotal2Old
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo
import com.dalvifen.fadi.easyaccounting.startup
import com.dalvifen.fadi.easyaccounting.utilities.ConfirmDialog
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog

class CalcGainMethodSelectorDialog : WidthRatioDialog() {
    /**
     * These lazy lookups call requireView, so they must not be touched before onViewCreated; NONE
     * skips locking because views are only used on the main thread.
     */
    private val oldMethodView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<View>(R.id.clOldMethodSelector) }
    private val newMethodView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<View>(R.id.clNewMethodSelector) }
    private val cancelButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.cancel) }
    private val confirmButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.confirm) }

    /**
     * The setting is read once when the dialog object is constructed.
     */
    private val initialUseOldMethod = startup.companyInfo.useOldGainCalc
    private var useOldMethod = initialUseOldMethod

    private fun highlightSelectedMethod() {
        if (useOldMethod) {
            oldMethodView.setBackgroundResource(R.drawable.item_list_selected_bg)

            newMethodView.setBackgroundResource(R.drawable.item_list_bg)
        } else {
            newMethodView.setBackgroundResource(R.drawable.item_list_selected_bg)

            oldMethodView.setBackgroundResource(R.drawable.item_list_bg)
        }
    }

    private fun onConfirmClicked(view: View) {
        // An unchanged choice closes the dialog without asking for confirmation or triggering a
        // recalculation.
        if (initialUseOldMethod == useOldMethod) {
            dismiss()
        }
        else {
            ConfirmDialog.show(
                requireContext(),
                getString(R.string.after_changed_must_recalc)
            ) {
                applyMethodChange()
            }
        }
    }

    private fun applyMethodChange() {
        saveMethodAndRestart()
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun selectOldMethod(view: View) {
        useOldMethod = true
        highlightSelectedMethod()
    }

    private fun selectNewMethod(view: View) {
        useOldMethod = false
        highlightSelectedMethod()
    }

    private fun saveMethodAndRestart() {
        val companyInfo = CompanyInfo(requireContext())

        companyInfo.updateSetting(
            CompanyInfo.Names.useOldGainCalc,
            if (useOldMethod) "1" else "0"
        )

        // The in-memory setting is updated before DialogFixProfit runs, so the intent below reads
        // the new value when it picks the activity.
        startup.companyInfo.useOldGainCalc = useOldMethod

        DialogFixProfit(FixType.FixGain) {
            // The completion work is posted to the UI thread because it starts an activity and
            // dismisses this dialog.
            requireActivity().runOnUiThread {
                // The flag is stored before the gain screen starts, so it is already set when that
                // screen launches.
                TempStore.put(true, "isForceToReCalc")

                val intent = Intent(
                    activity,
                    if (startup.companyInfo.useOldGainCalc) GainTotal2Old::class.java else GainTotal2::class.java
                )
                startActivity(intent)

                dismiss()
            }
        }.show(childFragmentManager, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.dialog_select_calc_gain_method, container)

        dialog?.setTitle("")

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        confirmButton.setOnClickListener { onConfirmClicked(it) }
        cancelButton.setOnClickListener { onCancelClicked(it) }
        // Runs after the listeners are set, so the initial highlight matches the stored setting.
        highlightSelectedMethod()

        oldMethodView.setOnClickListener { selectOldMethod(it) }
        newMethodView.setOnClickListener { selectNewMethod(it) }
    }
}
