/*
 * Shows a dialog where the user picks three VAT classifications for one bill and writes each
 * choice straight into bill.extend. When the view is ready, populateValues fills any unset VAT
 * type and VAT bill type ids with defaults for the bill and shows the current names. Tapping a
 * card opens a child chooser dialog whose callback updates one label and one id. Save hands the
 * bill to the UnitCallback and closes. Every view field is bound only after onCreateView has
 * produced the layout.
 */
package com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import model.Bell
import app.callback.UnitCallback
import app.callback.VatBillType
import app.callback.VatMatType
import app.callback.VatType
import app.vat.VatBillTypeRepository
import app.vat.VatMatTypeRepository
import app.vat.VatTypeRepository
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType
import com.dalvifen.fadi.easyaccounting.fixData.FixVatTypeInfo
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatType.VatTypeChooseDialog
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatType.VatTypeInterface
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatbilltype.VatBillTypeChooseDialog
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatbilltype.VatBillTypeChooseListener
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatmattype.VatMatTypeChooseDialog
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatmattype.VatMatTypeListener

/**
 * Holds the bill being edited and the callback that receives it on save; the bill is the only
 * state shared between the chooser callbacks, populateValues and the save handler.
 */
class DialogBillVatChoose(
    private val bill: Bell,
    private val vatBillInfoInterface: UnitCallback
) : WidthRatioDialog() {

    /**
     * Each view is found on first access through requireView(), so touching these before
     * onCreateView returns throws; NONE skips locking, so access is expected on the main thread
     * only.
     */
    val billTypeCard by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<CardView>(R.id.billTypeCard) }
    val matTypeCard by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<CardView>(R.id.matTypeCard) }
    val vatTypeLabel by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.vatTypeLabel) }
    val billTypeLabel by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.billTypeLabel) }
    val matTypeLabel by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.matTypeLabel) }
    val saveButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.saveButton) }
    val vatTypeCard by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<CardView>(R.id.vatTypeCard) }

    companion object Factory {
        /**
         * Builds the dialog with its bill and callback passed through the constructor rather than
         * through arguments.
         */
        fun create(
            bill: Bell,
            vatBillInfoInterface: UnitCallback
        ): DialogBillVatChoose {
            return DialogBillVatChoose(bill, vatBillInfoInterface)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_bill_vat_choose, container)
        dialog?.setTitle("")
        return view
    }

    private fun showVatBillTypeChooser() {
        // Nothing opens when the fragment has no context; the context must be an
        // AppCompatActivity, since its supportFragmentManager hosts the chooser.
        context?.let {
            // The chooser receives the bill's current VAT type id, so the VAT type chosen earlier
            // in this dialog is what it gets.
            VatBillTypeChooseDialog.create(bill.extend.vatTypeId, object :
                VatBillTypeChooseListener {
                override fun onSelected(
                    vatBillType: VatBillType,
                    dbOperationType: DbOperationType,
                    position: Int
                ) {
                    // Callbacks for any operation other than READ are ignored, so only a plain
                    // selection changes the label and the stored id.
                    if (dbOperationType == DbOperationType.READ) {
                        billTypeLabel.text = vatBillType.name
                        bill.extend.vatBillTypeId = vatBillType.id
                    }
                }

            }).show((it as AppCompatActivity).supportFragmentManager, "a")
        }
    }

    private fun showVatMatTypeChooser() {
        context?.let {
            VatMatTypeChooseDialog.create(object :
                VatMatTypeListener {
                override fun onAction(
                    vatMatType: VatMatType,
                    dbOperationType: DbOperationType,
                    position: Int
                ) {
                    // As with the bill type, only a READ selection updates the material label and
                    // bill.extend.vatMatTypeId.
                    if (dbOperationType == DbOperationType.READ) {
                        matTypeLabel.text = vatMatType.name
                        bill.extend.vatMatTypeId = vatMatType.id
                    }
                }

            }).show((it as AppCompatActivity).supportFragmentManager, "a")
        }
    }

    private fun showVatTypeChooser() {
        context?.let {
            // The VAT type chooser is given the bill's type as an int, parsed with PV.parseIntSafe
            // from the bill.type value.
            VatTypeChooseDialog.create(PV.parseIntSafe(bill.type), object :
                VatTypeInterface {
                override fun onAction(
                    vatType: VatType,
                    dbOperationType: DbOperationType,
                    position: Int
                ) {
                    if (dbOperationType == DbOperationType.READ) {
                        vatTypeLabel.text = vatType.name
                        bill.extend.vatTypeId = vatType.id
                    }
                }

            }).show((it as AppCompatActivity).supportFragmentManager, "a")
        }
    }

    // Fills unset VAT ids with the defaults for the bill type, then shows the current names
    private fun populateValues() {
        // An id of 0 counts as not set; for example a bill with vatTypeId 0 gets the vatTypeId
        // that FixVatTypeInfo resolves from its type and cash flag, while a non-zero id is kept.
        if (bill.extend.vatTypeId == 0) {
            val fixer = FixVatTypeInfo(requireContext())
            // The cash flag passed in is true only when isCash equals "y".
            val values = fixer.resolveVatTypes(bill.type, bill.isCash == "y")
            bill.extend.vatTypeId = values.vatTypeId
        }
        if (bill.extend.vatBillTypeId == 0) {
            val fixer = FixVatTypeInfo(requireContext())
            val values = fixer.resolveVatTypes(bill.type, bill.isCash == "y")
            bill.extend.vatBillTypeId = values.vatBillTypeId
        }
        // The VAT type is looked up with no null check, unlike the other two lookups below.
        val vatType = VatTypeRepository(requireContext()).getById(bill.extend.vatTypeId)
        vatTypeLabel.text = vatType.name

        VatBillTypeRepository().getById(bill.extend.vatBillTypeId)?.let {
            billTypeLabel.text = it.name
        }
        // A material id of 0 gets no default and no lookup, so its label keeps whatever text the
        // layout gave it.
        if (bill.extend.vatMatTypeId != 0) {
            VatMatTypeRepository().getById(bill.extend.vatMatTypeId)?.let {
                matTypeLabel.text = it.name
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Defaults are filled before any listener is set, so save always forwards the resolved VAT
        // type and VAT bill type ids.
        populateValues()
        saveButton.setOnClickListener {
            // The bill already carries every choice made in this dialog; save only forwards it and
            // dismisses.
            vatBillInfoInterface.accept(bill)
            dismiss()
        }
        vatTypeCard.setOnClickListener {
            showVatTypeChooser()
        }
        billTypeCard.setOnClickListener {
            showVatBillTypeChooser()
        }
        matTypeCard.setOnClickListener {
            showVatMatTypeChooser()
        }
    }
}
