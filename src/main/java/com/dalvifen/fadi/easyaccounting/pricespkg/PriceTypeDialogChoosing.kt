/*
 * Asks which price kinds to use through two checkboxes. On confirm, it passes the sale flag and
 * then the purchase flag to onSelected and closes. Views are found lazily through requireView, so
 * they are valid only after onCreateView has returned a view. The default callback ignores both
 * flags.
 */
package com.dalvifen.fadi.easyaccounting.pricespkg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import kotlin.LazyThreadSafetyMode

class PriceTypeDialogChoosing(
    private val onSelected: (salePrice: Boolean, purchasePrice: Boolean) -> Unit = { _, _ -> }
) : WidthRatioDialog() {

    // Each lookup runs once and is then cached, with no locking because NONE mode does no
    // synchronisation.
    val purchaseCheckBox by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<CheckBox>(R.id.is_purchase) }
    val confirmButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.fab) }
    val saleCheckBox by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<CheckBox>(R.id.is_price_sale) }


    private fun setup() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_choose_price_type, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its callback, so it closes.
        if (savedInstanceState != null) return dismiss()

        setup()

        confirmButton.setOnClickListener { onConfirmClicked() }
    }

    private fun onConfirmClicked() {
        // The argument order matters: sale comes first and purchase second, matching the
        // callback's parameter names.
        onSelected(saleCheckBox.isChecked, purchaseCheckBox.isChecked)
        dismiss()
    }


}
