/*
 * Edits an offer's texts for one bill (salutation, intro, note, footer, date and a detail
 * checkbox) and hands the result back through OfferSelectListener. onViewCreated looks up any
 * offer already stored under the bill's id. bindExistingOffer then fills the fields either from
 * that offer or with default wording that names the bill's account. saveOffer builds an OfferData
 * from the fields, passes it to the listener and closes. The dialog only reads from
 * OfferOptionDao; storing is left to the listener.
 */
package com.dalvifen.fadi.easyaccounting.offers.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.offer.OfferOptionDao
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.bells.TaxType
import com.dalvifen.fadi.easyaccounting.utilities.ValueCallback
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import offerdata.OfferData
import model.Bell

/**
 * The default arguments give a no-argument constructor, with a bill made from a null context and a
 * listener that does nothing. A rebuilt dialog therefore dismisses itself in onViewCreated.
 */
class DialogOfferOption(private val bill: Bell = Bell(null as Context?), private val dataInterface: OfferSelectListener = OfferSelectListener { }) :
    WidthRatioDialog() {
    // Each view is found on first use and then cached. requireView means that first use must come
    // after onCreateView has returned, as it does from onViewCreated on.
    private val clearButton: ImageView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<ImageView>(R.id.btnCloseDateOffer) }
    private val saveButton: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.btnSaveOffer) }
    private val dateInput: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.dateOffer) }
    private val salutationInput: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.salutationOffer) }
    private val introInput: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.introOffer) }
    private val noteInput: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.noteOffer) }
    private val footerInput: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.footerOffer) }
    private val checkBox: CheckBox by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<CheckBox>(R.id.checkboxShowDetailOffer) }

    // Stays null when the bill has no stored offer. saveOffer uses it only for the id.
    private var existingOffer: OfferData? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_offer_option, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its data and callback, so it closes.
        if (savedInstanceState != null) return dismiss()

        val offerOptionDao = OfferOptionDao(requireContext())
        existingOffer = offerOptionDao.findByBillId(bill.id.toInt())
        bindExistingOffer()

        clearButton.setOnClickListener { dateInput.text = "" }
        saveButton.setOnClickListener { saveOffer() }
        dateInput.setOnClickListener { openDatePicker() }
    }

    private fun bindExistingOffer() {
        if (existingOffer == null) {
            salutationInput.setText("السادة: ${bill.accountName} المحترمين ")
            introInput.setText("تتشرف شركتنا بتقديم عرض أسعار لأحدث منتجاتنا")
            noteInput.setText("")
            footerInput.setText("أملين أن ينال عرضنا رضاكم\nمرحبين بكافة استفساراتكم حوله")
            // With extended bill data the detail box starts checked. If the tax type is none, the
            // box is also hidden, yet saveOffer still reads it as checked.
            bill.extend?.let {
                checkBox.isChecked = true
                if (it.taxType == TaxType.none) {
                    checkBox.visibility = View.GONE
                }
            }
        } else {
            salutationInput.setText(existingOffer?.salutation)
            introInput.setText(existingOffer?.intro)
            noteInput.setText(existingOffer?.note)
            dateInput.setText(existingOffer?.date)
            footerInput.setText(existingOffer?.footer)
            checkBox.isChecked = existingOffer?.isChecked ?: false
        }
    }

    private fun openDatePicker() {
        PV.showDatePicker(requireActivity(), object : ValueCallback {
            override fun onText(value: String) {
                // The picked date arrives as text and is stored as is. saveOffer reads it back
                // from this field.
                dateInput.text = value
            }

            override fun onValues(year: Int, month: Int, day: Int) {
            }
        })
    }

    private fun saveOffer() {
        // Reusing the stored offer's id ties the result to that offer; with no stored offer the id
        // is 0. showInPrefs is always false here.
        val id = existingOffer?.id ?: 0
        val updatedOffer = OfferData(
            id = id,
            billId = bill.id.toInt(),
            date = dateInput.text.toString(),
            salutation = salutationInput.text.toString(),
            intro = introInput.text.toString(),
            note = noteInput.text.toString(),
            footer = footerInput.text.toString(),
            showInPrefs = false,
            isChecked = checkBox.isChecked
        )
        // The listener is called before dismiss, while the fields are still in place.
        dataInterface.onOfferSelected(updatedOffer)
        dismiss()
    }

    companion object {
        fun create(bill: Bell, dataInterface: OfferSelectListener): DialogOfferOption =
            DialogOfferOption(bill, dataInterface)
    }
}
