/*
 * Confirmation dialog that runs bill renumbering through BillReNumberInvoker, passing it a start
 * callback and a result callback. Both callbacks make their view changes through runOnUiThread.
 * While the job runs, the buttons are hidden, a progress bar shows and the dialog can't be
 * cancelled. Success shows a toast and closes the dialog, while failure brings the buttons back
 * and makes the dialog cancellable again.
 */
package com.dalvifen.fadi.easyaccounting.bells

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import es.dmoral.toasty.Toasty
class ReNumberDialog : WidthRatioDialog() {
    /**
     * Looked up on first use, so these views can only be touched after onCreateView has returned a
     * view. NONE skips locking, which fits their use from the UI thread.
     */
    val cancelButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.Cancle_) }
    val renumberButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.Add_) }
    val progressBar by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<ProgressBar>(R.id.prg_bar) }

    private fun onRenumberClick(it: View?) {
        renumber()
    }

    private fun onCancelClick(it: View?) {
        dismiss()
    }

    private fun renumber() {
        // Set before the job starts so the dialog can't be dismissed midway. Only the failure
        // branch turns it back on, because success dismisses the dialog.
        isCancelable = false
        BillReNumberInvoker.reNumberBills(requireContext(), {
            requireActivity().runOnUiThread {
                cancelButton.visibility = View.GONE
                renumberButton.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
            }
        }, { result ->
            requireActivity().runOnUiThread {
                progressBar.visibility = View.GONE
                // On failure the progress bar is hidden and the buttons come back, so the user can
                // retry or cancel.
                if (result) {
                    Toasty.normal(requireContext(), R.string.insert_success).show()
                    dismiss()
                } else {
                    Toasty.normal(requireContext(), R.string.renumber_failed).show()
                    cancelButton.visibility = View.VISIBLE
                    renumberButton.visibility = View.VISIBLE
                    isCancelable = true
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.dialog_renumber, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        renumberButton.setOnClickListener { onRenumberClick(it) }
        cancelButton.setOnClickListener { onCancelClick(it) }
    }
}
