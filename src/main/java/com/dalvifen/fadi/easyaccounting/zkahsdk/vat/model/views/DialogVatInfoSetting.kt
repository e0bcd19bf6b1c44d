/*
 * Shows a dialog with three cards that each open one VAT settings activity, for VAT types, VAT
 * bill types or VAT material types. Each tap starts its activity and then closes this dialog, so
 * it serves only as a menu. The views are found lazily once onCreateView has inflated the layout.
 */
package com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatType.VatTypeActivity
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatbilltype.VatBillTypeActivity
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatmattype.VatMatTypeActivity

class DialogVatInfoSetting : WidthRatioDialog() {

    /**
     * These share view ids with the bill VAT dialog's cards, and each is looked up through
     * requireView() only on first use after the view exists.
     */
    val vatBillTypeCard by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<CardView>(R.id.billTypeCard) }
    val vatMatTypeCard by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<CardView>(R.id.matTypeCard) }
    val vatTypeCard by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<CardView>(R.id.vatTypeCard) }

    companion object Factory {
        fun create(): DialogVatInfoSetting {
            return DialogVatInfoSetting()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_vat_info_setting, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vatTypeCard.setOnClickListener {
            openVatTypeScreen()
        }
        vatBillTypeCard.setOnClickListener {
            openVatBillTypeScreen()
        }
        vatMatTypeCard.setOnClickListener {
            openVatMatTypeScreen()
        }
    }

    private fun openVatMatTypeScreen() {
        // The activity is started from the host activity before dismiss, so the dialog is gone by
        // the time the new screen shows.
        startActivity(Intent(requireActivity(), VatMatTypeActivity::class.java))
        dismiss()
    }

    private fun openVatTypeScreen() {
        startActivity(Intent(requireActivity(), VatTypeActivity::class.java))
        dismiss()
    }

    private fun openVatBillTypeScreen() {
        startActivity(Intent(requireActivity(), VatBillTypeActivity::class.java))
        dismiss()
    }
}
