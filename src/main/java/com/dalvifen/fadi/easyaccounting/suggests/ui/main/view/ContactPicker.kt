/*
 * Shows a dialog form for an email address and WhatsApp and Telegram numbers, each number tied to
 * its own country code picker. onViewCreated links each number field to its picker, fills the form
 * from ContactStore and wires the submit view. Submitting runs validateAndSave, which stores the
 * form through ContactStore and lets the dialog close only when its checks pass. Views are looked
 * up lazily from the inflated layout, so they can be used only once onCreateView has returned a
 * view.
 */
package com.dalvifen.fadi.easyaccounting.suggests.ui.main.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.hbb20.CountryCodePicker
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.suggests.data.model.ContactInfo
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import storage.ContactStore
import kotlin.LazyThreadSafetyMode
import es.dmoral.toasty.Toasty
class ContactPicker : WidthRatioDialog() {
    companion object {
        fun newInstance(): ContactPicker {
            return ContactPicker()
        }
    }

    /**
     * Each lazy view calls requireView on first access, which throws before the layout exists;
     * NONE skips locking, and in this class these views are read only from the lifecycle and click
     * callbacks below.
     */
    val whatsappPicker: CountryCodePicker by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.ccppicker2) }
    val telegramPicker: CountryCodePicker by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.ccppicker1) }
    val emailInput: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.txtEmail) }
    val whatsappInput: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.txtWhats) }
    val telegramInput: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.txtTelegram) }
    val submitView: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.submit) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.popup_contact_us, container)
        dialog?.setTitle("")
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        whatsappPicker.apply {
            changeDefaultLanguage(CountryCodePicker.Language.ARABIC)
            // Registering the field lets the picker judge the typed digits against its selected
            // country when isValidFullNumber is called.
            registerCarrierNumberEditText(whatsappInput)
        }
        telegramPicker.apply {
            changeDefaultLanguage(CountryCodePicker.Language.ARABIC)
            registerCarrierNumberEditText(telegramInput)
        }
        // Loading comes after the pickers are linked, so the restored text lands in fields that
        // the pickers already track.
        loadContactInfo()
        submitView.setOnClickListener { onSubmitClicked(it) }
    }

    private fun loadContactInfo() {
        val store = ContactStore(requireContext())
        val info = store.load()
        emailInput.setText(info.email)
        whatsappInput.setText(info.whatsapp)
        telegramInput.setText(info.telegram)
        // Both pickers get the single stored code, which validateAndSave takes from the WhatsApp
        // picker.
        whatsappPicker.setCountryForNameCode(info.countryCode)
        telegramPicker.setCountryForNameCode(info.countryCode)
    }

    private fun onSubmitClicked(view: View) {
        // The picker is queried here, but none of the results are used
        whatsappPicker.isValidFullNumber()
        whatsappPicker.selectedCountryName
        whatsappPicker.selectedCountryEnglishName
        whatsappPicker.selectedCountryNameCode
        whatsappPicker.selectedCountryCodeWithPlus

        // On a failed check, validateAndSave has already shown its toast, and the dialog stays
        // open for correction.
        if (!validateAndSave()) return

        dismiss()
    }

    private fun validateAndSave(): Boolean {
        // An empty WhatsApp field fails at once, even when the Telegram number is valid; an empty
        // Telegram field is never checked on its own.
        if (whatsappInput.text.isEmpty()) {
            Toasty.normal(requireContext(), getString(R.string.err_please_enter_whatsapp_number), Toast.LENGTH_SHORT).show()
            return false
        }

        // Rejects only when isValidFullNumber() is false on both pickers. One true result lets the
        // save go ahead.
        if (!telegramPicker.isValidFullNumber() && !whatsappPicker.isValidFullNumber()) {
            Toasty.normal(requireContext(), getString(R.string.err_please_enter_valid_phone_number), Toast.LENGTH_SHORT).show()
            return false
        }

        val store = ContactStore(requireContext())
        // ContactInfo takes its arguments by position, so reordering them would store values under
        // the wrong fields.
        store.save(
            ContactInfo(
                emailInput.text.toString(),
                telegramPicker.selectedCountryCodeWithPlus,
                whatsappPicker.selectedCountryCodeWithPlus,
                telegramInput.text.toString(),
                whatsappInput.text.toString(),
                whatsappPicker.selectedCountryNameCode
            )
        )

        // Returning true is what lets onSubmitClicked dismiss the dialog.
        return true
    }
}
