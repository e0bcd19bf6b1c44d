/*
 * A dialog that edits one VatType object in place. When its view is created it fills the form from
 * the object and wires the two buttons. Save checks the label, the rate and the radio choice,
 * writes the form back into the same object and hands it to the interface as CREATE or UPDATE.
 * Delete hands it over as DELETE. Both paths dismiss the dialog.
 */
package com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatType

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Toast
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import app.callback.VatType
import es.dmoral.toasty.Toasty
class VatTypeDialog(private val data: VatType, private val dataInterface: VatTypeInterface) : WidthRatioDialog() {

    companion object {
        fun create(data: VatType, vatTypeInterface: VatTypeInterface): VatTypeDialog {
            return VatTypeDialog(data = data, dataInterface = vatTypeInterface)
        }
    }

    /**
     * These lookups go through requireView(), so each property throws if it is first read before
     * the view exists or after it is gone. The shown code reads them only from onViewCreated and
     * the click listeners, so the unsynchronized lazy mode is enough.
     */
    val radioSaleDefault: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radio_vat_inclusive) }
    val txtRate: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.txt_vat_rate) }
    val radioPurchaseDefault: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radio_vat_exclusive) }
    val btnDelete: View by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.btn_delete) }
    val btnSave: View by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.btn_save) }
    val txtLabel: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.txt_label) }
    /**
     * The id says default, but this checkbox drives isHidden both when the form is filled and when
     * it is saved.
     */
    val checkBoxHidden: CheckBox by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.check_box_default) }

    private fun populateViews() {
        txtLabel.setText(data.name)
        // The rate is shown as the plain text of the stored valValue, for example 15 becomes "15".
        txtRate.setText(data.valValue.toString())
        radioSaleDefault.isChecked = data.isSaleDefault
        radioPurchaseDefault.isChecked = data.isPurchDefault
        checkBoxHidden.isChecked = data.isHidden
    }

    private fun onSaveClicked(view: View) {
        save()
    }

    private fun onDeleteClicked(view: View) {
        // The object goes out unchanged, with -1 as the position argument. Any edits typed into
        // the form are dropped.
        dataInterface.onAction(data, DbOperationType.DELETE, -1)
        dismiss()
    }

    private fun save() {

        // The checks run in order and each one returns at its first failure before data is
        // touched. A rejected save therefore leaves the caller's object as it was, and the dialog
        // stays open.
        if (PV.normalizeSpaces(txtLabel.text.toString()).isBlank()) {
            Toasty.normal(requireActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show()
            return
        }

        // Only empty text is rejected here. Any other text goes straight to PV.parseIntSafe below.
        if (txtRate.text.toString().length == 0) {
            Toasty.normal(requireActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show()
            return
        }

        if (!radioSaleDefault.isChecked && !radioPurchaseDefault.isChecked) {
            Toasty.normal(requireActivity(), getString(R.string.must_select_one_value), Toast.LENGTH_SHORT).show()
            return
        }

        // The fields are written into the same object the caller passed in, so the caller sees the
        // new values even before onAction runs.
        val label = PV.normalizeSpaces(txtLabel.text.toString())
        data.name = label
        data.isSaleDefault = radioSaleDefault.isChecked
        data.isPurchDefault = radioPurchaseDefault.isChecked
        data.isHidden = checkBoxHidden.isChecked
        data.valValue = PV.parseIntSafe(txtRate.text.toString())
        // The id alone picks the operation. A new object with id 0 is sent as CREATE, and one
        // loaded with id 12 is sent as UPDATE.
        dataInterface.onAction(data, if (data.id > 0) DbOperationType.UPDATE else DbOperationType.CREATE, -1)
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_vat_type_detail_dialog, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The form is filled before the listeners are attached, so a save always starts from the
        // stored values.
        populateViews()
        btnSave.setOnClickListener { onSaveClicked(it) }
        btnDelete.setOnClickListener { onDeleteClicked(it) }
    }
}
