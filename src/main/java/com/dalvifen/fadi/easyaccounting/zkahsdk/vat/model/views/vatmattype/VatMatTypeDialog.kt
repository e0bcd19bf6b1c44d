/*
 * Edits one VatMatType's name and its default and hidden flags in a dialog, then reports the
 * outcome to a VatMatTypeListener. On first creation onViewCreated copies the object into the
 * widgets and wires the two buttons. Save checks the name, writes the widget values back into the
 * same object and reports CREATE or UPDATE, while delete reports DELETE with the untouched object.
 * Every report passes position -1 and closes the dialog afterwards.
 */
package com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatmattype

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import es.dmoral.toasty.Toasty
import app.callback.VatMatType

/**
 * With no arguments the dialog edits a new item with an empty name and reports to a listener that
 * does nothing.
 */
class VatMatTypeDialog (private val data: VatMatType = VatMatType(name = ""), private val dataInterface: VatMatTypeListener = object : VatMatTypeListener { override fun onAction(item: VatMatType, operationType: DbOperationType, position: Int) {} }) : WidthRatioDialog() {

    // Reads widgets through lazy lookups that call requireView, so it must run only after
    // onCreateView has returned a view.
    private fun bindData() {
        labelInput.setText(data.name)
        checkBoxDefault.isChecked = data.isDefault
        checkBoxHidden.isChecked = data.isHidden
    }

    /* Ui */

    val deleteButton by lazy(LazyThreadSafetyMode.NONE) {
        // The lookup runs on first access and its result is then cached, so touching any of these
        // properties before the view exists makes requireView throw.
        requireView().findViewById<View>(R.id.delete)
    }
    val saveButton by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<View>(R.id.save)
    }

    val labelInput by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<EditText>(R.id.name)
    }
    val checkBoxDefault by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<CheckBox>(R.id.default_account)
    }
    val checkBoxHidden by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<CheckBox>(R.id.hidden_account)
    }

    /* Ui Events */

    private fun onSaveClicked(view: View) = save()

    private fun onDeleteClicked(view: View) {
        // The object is reported as it arrived, so edits typed into the widgets are ignored on
        // delete.
        dataInterface.onAction(data, DbOperationType.DELETE,-1)
        dismiss()
    }


    private fun save() {

        // A name that is empty or only whitespace shows a toast and leaves the dialog open, so the
        // listener is never called.
        if(PV.normalizeSpaces(labelInput.text.toString()).isBlank())
        {
            Toasty.normal(requireActivity(), getString(R.string.message_please_earnter_the_fields), Toast.LENGTH_SHORT).show()
            return
        }

        // This writes into the caller's own VatMatType instance rather than into a copy.
        data.name = PV.normalizeSpaces(labelInput.text.toString())
        data.isDefault = checkBoxDefault.isChecked
        data.isHidden = checkBoxHidden.isChecked

        // An id above zero marks a stored item, so id 5 gives UPDATE while id 0 gives CREATE.
        dataInterface.onAction(data, if (data.id > 0) DbOperationType.UPDATE else DbOperationType.CREATE,-1)
        dismiss()
    }


    companion object Factory {
        fun create(data: VatMatType, vatMatTypeInterface: VatMatTypeListener): VatMatTypeDialog =
            VatMatTypeDialog(data, vatMatTypeInterface)
    }

    /* Lifecycle */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.vat_mat_type_item, group)
        dialog?.setTitle("")
        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its data and callback, so it closes.
        if (savedInstanceState != null) return dismiss()

        // The fields are filled before the listeners are set, so a click always sees the bound
        // values.
        bindData()
        saveButton.setOnClickListener(::onSaveClicked)
        deleteButton.setOnClickListener(::onDeleteClicked)
    }
}
