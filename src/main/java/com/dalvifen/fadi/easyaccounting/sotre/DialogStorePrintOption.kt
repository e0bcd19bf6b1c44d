/*
 * Shows a dialog where the user chooses what a store PDF report contains, then passes a
 * PrintOptions built from the title and checkboxes to a listener. Callers must create it through
 * newInstance, which puts the listener in a companion field that every instance shares and that
 * the save handler reads. On first display, most options are checked and total is not. Tapping
 * either radio button replaces the title and checkboxes with a fixed preset. A dialog restored
 * from saved state closes itself straight away.
 */
package com.dalvifen.fadi.easyaccounting.sotre

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import app.report.pdf.PrintOptions

import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog

class DialogStorePrintOption : WidthRatioDialog() {
    /**
     * Each view is found on first access through requireView and then cached for this fragment
     * instance, so none may be read before onCreateView has returned the layout.
     */
    private val titleInput: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.edTitle) }
    private val materialsListRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.rbMaterialsList) }
    private val stockCountRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.rbStockCount) }
    private val itemsCheck: CheckBox by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.cbItems) }
    private val priceCheck: CheckBox by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.cbPrice) }
    private val costCheck: CheckBox by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.cbCost) }
    private val discountCheck: CheckBox by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.cbDiscount) }
    private val detailedRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.rbDetailed) }
    private val totalCheck: CheckBox by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.cbTotal) }
    private val unitCheck: CheckBox by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.cbUnit) }
    private val summaryRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.rbSummary) }
    private val barcodeCheck: CheckBox by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.cbBarcode) }
    private val confirmText: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.confirm_text) }
    private val quantityCheck: CheckBox by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.cbQuantity) }

    /**
     * Sets the same check states as the stock count preset but leaves the title as it is, so a
     * fresh dialog starts with an empty or typed title.
     */
    private fun selectAllOptions() {
        itemsCheck.isChecked = true

        priceCheck.isChecked = true
        quantityCheck.isChecked = true
        totalCheck.isChecked = false

        costCheck.isChecked = true
        barcodeCheck.isChecked = true
        unitCheck.isChecked = true
        discountCheck.isChecked = true

        detailedRadio.isChecked = true
        stockCountRadio.isChecked = true

    }

    /**
     * Reads every widget at tap time, and the title may be empty. The summary radio is not passed,
     * so the detailed flag alone carries the layout choice.
     */
    private fun onSaveClicked(view: View) {
        val option = PrintOptions(
            includeItems = itemsCheck.isChecked,
            title = titleInput.text.toString(),
            includePrice = priceCheck.isChecked,
            includeQuantity = quantityCheck.isChecked,
            includeTotal = totalCheck.isChecked,
            includeBarcode = barcodeCheck.isChecked,
            includeCost = costCheck.isChecked,
            includeDiscount = discountCheck.isChecked,
            includeUnit = unitCheck.isChecked,
            detailed = detailedRadio.isChecked,
        )

        // Throws if newInstance never set the listener, because the field is lateinit.
        storePriceOption.onPrintOptionSelected(option)
        // Closes only after the listener has received the options.
        dismiss()
    }

    companion object {

        /**
         * Static storage, so each newInstance call replaces the listener used by any instance of
         * this dialog that is already open.
         */
        private lateinit var storePriceOption: PrintOptionListener

        fun newInstance(listener: PrintOptionListener): DialogStorePrintOption {
            val dialog = DialogStorePrintOption()
            this.storePriceOption = listener

            return dialog
        }
    }

    private fun onStockCountClicked(view: View) {
        applyStockCountPreset()
    }

    private fun onMaterialsListClicked(view: View) {
        applyMaterialsListPreset()
    }

    /**
     * Summary layout with only price, quantity and total checked. Its fixed title overwrites
     * whatever the user typed.
     */
    private fun applyMaterialsListPreset() {
        titleInput.setText("قائمة المواد")
        itemsCheck.isChecked = false
        priceCheck.isChecked = true
        unitCheck.isChecked = false
        quantityCheck.isChecked = true
        discountCheck.isChecked = false
        totalCheck.isChecked = true
        costCheck.isChecked = false
        barcodeCheck.isChecked = false
        detailedRadio.isChecked = false
        summaryRadio.isChecked = true
    }

    /**
     * Detailed layout with every column except total checked. Its fixed title overwrites whatever
     * the user typed.
     */
    private fun applyStockCountPreset() {

        titleInput.setText("جرد المستودع")
        itemsCheck.isChecked = true
        priceCheck.isChecked = true
        unitCheck.isChecked = true
        quantityCheck.isChecked = true

        discountCheck.isChecked = true
        totalCheck.isChecked = false

        costCheck.isChecked = true

        barcodeCheck.isChecked = true

        detailedRadio.isChecked = true

        summaryRadio.isChecked = false
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.dialog_store_print_option, container)

        dialog?.apply {
            // Blanks the window title, so only the inflated layout labels the dialog.
            setTitle("")
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system would answer the listener of a gone screen, or none after a
        // process restore, so it closes.
        if (savedInstanceState != null) return dismiss()
        // Applies the defaults before any click listener is attached, and only for a fresh dialog.
        selectAllOptions()
        confirmText.setOnClickListener { onSaveClicked(it) }

        // These are click listeners rather than check-change listeners, so only a user tap applies
        // a preset and the programmatic checks above do not.
        stockCountRadio.setOnClickListener { onStockCountClicked(it) }
        materialsListRadio.setOnClickListener { onMaterialsListClicked(it) }

    }
}
