/*
 * Lists one report's fields as checkboxes and ticks those already saved for that report. Each tap
 * flips the field in an in-memory set and also flips its saved entry through ReportFieldManager,
 * so choices persist even if the dialog closes without submitting. Submit hands the in-memory set
 * to the caller as a list and then closes the dialog.
 */
package com.dalvifen.fadi.easyaccounting.pdfreports.custom_print

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog

class ReportFieldDialog(
    private val report: CustomReport = CustomReport.INVOICE,
    private val onFieldsSelected: (List<CustomPrintOption>) -> Unit = {}
) : WidthRatioDialog() {

    private lateinit var reportFiledManager: ReportFieldManager
    // Insertion-ordered: pre-ticked fields come first in report order, then any fields ticked
    // later, in the order tapped.
    private val selectedFields = mutableSetOf<CustomPrintOption>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_custom_report, container, false)
        dialog?.setTitle("Customize Report Fields")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its data and callback, so it closes.
        if (savedInstanceState != null) return dismiss()
        reportFiledManager = ReportFieldManager(requireContext())

        val recyclerView = view.findViewById<RecyclerView>(R.id.fieldRecyclerView)
        val submitButton = view.findViewById<Button>(R.id.btnSubmit)

        // first throws if CustomPrintReportOptions has no entry for this report.
        val reportFields = CustomPrintReportOptions.getReportOptions().first { it.report == report }.fields
            .let {
                // Unless showMatNumSeparated, read through PM with a default of false, is true,
                // the invoice list hides PRODUCT_NO.
                if (report==CustomReport.INVOICE &&
                    !PM.getBooleanWithDefault(PM.names.showMatNumSeparated,requireContext(),false)
                    ) it.filter { field -> field != InvoiceField.PRODUCT_NO }
                else it
            }
        val preSelectedFields = reportFiledManager.getSelectedFields(report)
        // Saved names that match no listed field, such as a hidden PRODUCT_NO, are not carried
        // into the set.
        selectedFields.addAll(reportFields.filter { preSelectedFields.contains(it.toString()) })

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = FieldSelectionAdapter(requireContext(), reportFields, preSelectedFields) { field ->
            if (selectedFields.contains(field)) {
                selectedFields.remove(field)
            } else {
                selectedFields.add(field)
            }
            reportFiledManager.toggleField(report, field)
        }

        submitButton.setOnClickListener { submitSelection(it) }
    }

    private fun submitSelection(it: View) {
        onFieldsSelected(selectedFields.toList())
        dismiss()
    }
}
