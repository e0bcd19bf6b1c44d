/*
 * Edits one VatBillType in a dialog, covering its name, its VAT type and two check boxes, and
 * hands the result to dataInterfaceBill. The fields are filled from data when the view is created.
 * Choosing a type opens VatTypeChooseDialog, which writes the picked type into the label and into
 * data at once. Save checks the name and the type label, copies the other fields into the same
 * data object and reports it as UPDATE or CREATE; delete reports DELETE. Both report position -1
 * and close the dialog, and nothing is stored here.
 */
package com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatbilltype

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatType.VatTypeChooseDialog
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatType.VatTypeInterface
import app.callback.VatBillType
import app.callback.VatType
import es.dmoral.toasty.Toasty
class VatBillTypeDialog(
    private val data: VatBillType, private val dataInterfaceBill: VatBillTypeChooseListener
) : WidthRatioDialog() {
    companion object Factory {
        fun create(
            data: VatBillType, vatBillTypeInterface: VatBillTypeChooseListener
        ): VatBillTypeDialog = VatBillTypeDialog(data, vatBillTypeInterface)
    }

    /**
     * These lookups use requireView, so they are valid only from onViewCreated on.
     */
    val typeView: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.v_type) }
    val deleteButton: View by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.button_delete) }
    val saveButton: View by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.button_save) }
    val labelInput: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.v_label) }
    val defaultCheckBox: CheckBox by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.v_first) }
    val hiddenCheckBox: CheckBox by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.v_second) }

    private fun populateFields() {
        labelInput.setText(data.name)
        // With no VAT type, the label keeps the layout's text; if that text is empty, save later
        // refuses.
        if (data.vatType!=null) {
            typeView.text = data.vatType.name
        }
        defaultCheckBox.isChecked = data.isDefault
        hiddenCheckBox.isChecked = data.isHidden
    }

    private fun save() {
        // Checks the value that is later stored through PV.normalizeSpaces.
        if (PV.normalizeSpaces(labelInput.text.toString()).isBlank()) {
            Toasty.normal(requireActivity(), this.getString(R.string.please_enter_item_name), Toast.LENGTH_SHORT).show()
            return
        }
        // The type label serves as the sign that a VAT type is set. It stays empty until
        // populateFields or the chooser fills it.
        if (typeView.text.toString().length == 0) {
            Toasty.normal(requireActivity(), this.getString(R.string.please_enter_item_name), Toast.LENGTH_SHORT)
                .show()
            return

        }
        // Writes into the passed object itself, so the caller's reference holds the changes before
        // onSelected runs. Closing the dialog without saving leaves data unchanged, except for a
        // type already picked through the chooser.
        with(data) {
            name = PV.normalizeSpaces(labelInput.text.toString())
            isDefault = defaultCheckBox.isChecked
            isHidden = hiddenCheckBox.isChecked
            // An id of 5 reports UPDATE, while an id of 0 or any negative id reports CREATE.
            dataInterfaceBill.onSelected(
                this, if (this.id > 0) DbOperationType.UPDATE else DbOperationType.CREATE, -1
            )
        }
        dismiss()
    }

    private fun onSaveClicked(view: View?) {
        save()
    }

    private fun onDeleteClicked(view: View?) {
        // Reports data as passed in, without taking the form's edits and without asking for
        // confirmation.
        dataInterfaceBill.onSelected(data, DbOperationType.DELETE, -1)
        dismiss()
    }

    private fun showVatTypeChooser() {
        // Does nothing when detached. The cast requires the host to be an AppCompatActivity; any
        // other host throws ClassCastException.
        context?.let { context ->
            VatTypeChooseDialog.create(0, object : VatTypeInterface {
                override fun onAction(vatType: VatType, dbOperationType: DbOperationType, key: Int) {
                    // Only READ results change the type; any other operation from the chooser is
                    // ignored.
                    if (dbOperationType == DbOperationType.READ) {
                        typeView.text = vatType.name
                        data.vatType = vatType
                    }
                }
            }).let { dialog ->
                dialog.show(
                    (context as AppCompatActivity).supportFragmentManager, "a"
                )
            }
        }

    }

    private fun onTypeClicked(view: View) {
        showVatTypeChooser()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_details, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fields are filled from data before the listeners are attached, so edits start from the
        // stored values.
        populateFields()
        saveButton.setOnClickListener(this::onSaveClicked)
        deleteButton.setOnClickListener(this::onDeleteClicked)
        typeView.setOnClickListener(this::onTypeClicked)
    }
}
