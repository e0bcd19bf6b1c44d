/*
 * Dialog that collects a barcode, a name and a description and hands them to the barcode design
 * screen. The generate button fills the code with a random 10-character value. The list button
 * instead leaves for the item list after putting two values into TempStore. The save button
 * validates the fields, builds a BarcodeReportData and passes it to BarcodeDesignActivity through
 * TempStore under "barcodeReportData", not through the Intent. Both paths that open another screen
 * dismiss the dialog.
 */
package com.dalvifen.fadi.easyaccounting.pdfreports.barcode.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import barcodereport.BarcodeReportData
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.list_item
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo
import com.dalvifen.fadi.easyaccounting.utilities.BarcodeUtils
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import es.dmoral.toasty.Toasty
class DialogCustomBarcodeGenerator : WidthRatioDialog() {
    companion object {
        /**
         * Plain factory; the dialog takes no arguments.
         */
        fun createInstance(): DialogCustomBarcodeGenerator {
            return DialogCustomBarcodeGenerator()
        }
    }

    /**
     * These are resolved through requireView, so they are usable only after onCreateView has
     * returned a view; their first access is in onViewCreated.
     */
    val listButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.listButton) }
    val generateButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.generateButton) }
    val saveButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.saveButton) }
    val codeInput by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.et_barcode) }
    val nameInput by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.et_name) }
    val descriptionInput by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.et_description) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_custom_barcode_generator, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        generateButton.setOnClickListener {
            val generator = BarcodeUtils()
            // Ten characters clears the six-character minimum checked in validateInputs.
            val code = generator.generateRandomCode(10)
            codeInput.setText(code)
        }

        listButton.setOnClickListener {
            // Both values are stored under fixed keys, "list_now" and "list_disc", before
            // list_item is started.
            TempStore.put(PV.LISTS.tbl_mat, "list_now")
            TempStore.put(getString(R.string.all_mats), "list_disc")

            val intent = Intent(requireActivity(), list_item::class.java)
            startActivity(intent)
            Toasty.info(requireContext(), getString(R.string.del_to_switch), Toast.LENGTH_SHORT).show()
            dismiss()

        }


        saveButton.setOnClickListener {
            saveBarcodeReport()
        }
    }

    /**
     * Checks run in order: missing code, code shorter than six characters, missing name. Only the
     * first failure is flagged, so a five-character code such as "12345" stops at the length check
     * and the name is not examined.
     */
    private fun validateInputs(): Boolean {

        if (codeInput.text==null || codeInput.text.isEmpty()) {
            codeInput.setError("الباركود مطلوب")
            return false
        }

        if (codeInput.text.toString().length < 6) {
            codeInput.setError(getString(R.string.codeisless))
            return false
        }


        // Validate name
        if (nameInput.text==null || nameInput.text.isEmpty()) {
            nameInput.setError(getString(R.string.name))
            return false
        }

        return true
    }

    private fun saveBarcodeReport() {

        if (!validateInputs()) {
            return
        }


        val code = codeInput.text.toString()
        val name = nameInput.text.toString()
        val description = descriptionInput.text.toString()
        // The company name is read from the saved company settings each time the dialog saves.
        val companyName = CompanyInfo(requireContext()).loadSettings().companyName
        // unitName is left empty, and the description text is carried in the price field.
        val barcodeData = BarcodeReportData(
            matName = name,
            companyName = companyName,
            unitName = "",
            barcode = code,
            price = description
        )
        // The data has to be stored before startActivity so that it is already in TempStore when
        // the design screen is launched.
        TempStore.put(barcodeData, "barcodeReportData")
        startActivity(Intent(requireContext(), BarcodeDesignActivity::class.java))
        dismiss()
    }
}
