/*
 * Dialog that asks for a first and last row, checks them against limits given to newInstance, and
 * passes an accepted range to an ExcelRowListener. newInstance supplies the row bounds and the
 * listener. onViewCreated binds the buttons, and confirm runs validateRange, calling the listener
 * and dismissing only when it passes. A failed check shows a field error, an alert or a toast and
 * leaves the dialog open.
 */
package com.dalvifen.fadi.easyaccounting.excelimport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import es.dmoral.toasty.Toasty
class DialogImportExcelBigFile : WidthRatioDialog() {

    /**
     * Set only through newInstance; a dialog built any other way throws on confirm.
     */
    private lateinit var importExcelBigFileInterface: ExcelRowListener

    /**
     * Until newInstance sets maxRow, any row number above 0 fails the range check.
     */
    private var maxRow: Int = 0
    /**
     * Per-import row cap that newInstance replaces; validateRange checks it after the fixed
     * 100-row cap.
     */
    private var maxRange: Int = 150

    companion object {

        /**
         * Builds the dialog with the largest valid row number, the per-import cap and the listener
         * that receives the range.
         */
        fun newInstance(
            maxRow: Int,
            maxRange: Int,
            listener: ExcelRowListener
        ) = DialogImportExcelBigFile().apply {
                this.maxRow = maxRow
                this.maxRange = maxRange
                this.importExcelBigFileInterface = listener
            }
    }


    /**
     * Each view is read from requireView on first access, so these must not be touched before
     * onCreateView returns; NONE skips locking.
     */
    val cancelButton: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.etCancel) }
    val fromEdit: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.etFrom) }
    val toEdit: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.etTo) }
    val confirmButton: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.etOK) }


    private fun onConfirm() {
        val from = fromEdit.text.toString()
        val to = toEdit.text.toString()

        if (validateRange(from, to)) {
            // The start is moved down by one and the end is left as typed: entering 5 and 104
            // passes 4 and 104, a difference of 100, the same 100 rows that were validated.
            importExcelBigFileInterface.onRowImported(PV.parseIntSafe(from) - 1, PV.parseIntSafe(to))
            dismiss()
        }

    }

    private fun setupViews() {}

    private fun onConfirmClicked(view: View) {
        onConfirm()
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    /**
     * The checks run in order: both fields set and non-zero, neither above maxRow and start not
     * after end, span at most
     * 100, then span at most maxRange. The span counts both ends, so 5..104 is 100 rows. The fixed
     * cap of 100 still applies when maxRange is larger.
     */
    private fun validateRange(
        holderFrom: String,
        holderTo: String
    ): Boolean {
        // Only an exact "0" is rejected here; input such as "00" goes on to the PV.parseIntSafe
        // checks below.
        if (holderFrom.isEmpty() || holderFrom == "0") {
            fromEdit.error = getString(R.string.field_required)
            return false
        } else if (holderTo.isEmpty() || holderTo == "0") {
            toEdit.error = getString(R.string.field_required)
            return false
        } else if (PV.parseIntSafe(holderTo) > maxRow || PV.parseIntSafe(holderFrom) > maxRow ||
            PV.parseIntSafe(holderFrom) > PV.parseIntSafe(holderTo)
        ) {
            // The alert names the valid range, for example "1 - 500" when maxRow is 500.
            PV.showAlertDialog(
                "${getString(R.string.field_incorrect_range)}1 - ${maxRow}",
                866,
                requireActivity()
            )
            return false
        } else if ((PV.parseIntSafe(holderTo) - PV.parseIntSafe(holderFrom) + 1) > 100) {
            Toasty.normal(
                requireActivity(),
                "${getString(R.string.lbl_max_row_import_at_once)} 100",
                Toast.LENGTH_SHORT
            ).show()
            return false
        } else if ((PV.parseIntSafe(holderTo) - PV.parseIntSafe(holderFrom) + 1) > maxRange) {
            Toasty.normal(
                requireActivity(),
                "${getString(R.string.lbl_max_row_import_at_once)} $maxRange",
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.dialog_imoport_excel_big_file, container)

        dialog?.setTitle("")

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()

        // Listeners are bound here and not in onCreateView because the lazy views call
        // requireView, which only works once onCreateView has returned.
        confirmButton.setOnClickListener(::onConfirmClicked)
        cancelButton.setOnClickListener(::onCancelClicked)
    }

}
