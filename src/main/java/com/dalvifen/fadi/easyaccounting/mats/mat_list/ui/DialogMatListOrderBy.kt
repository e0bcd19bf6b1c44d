/*
 * Shows a dialog for choosing one of eight list sort orders: four OrderByType kinds, each
 * ascending or descending. When the dialog opens it checks the radio button that matches the order
 * passed in. When the user confirms, it maps the checked button back to an OrderByType, passes it
 * to the callback and closes. The button fields are looked up lazily in the inflated view, so they
 * can only be read after onCreateView has returned.
 */
package com.dalvifen.fadi.easyaccounting.mats.mat_list.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalvifen.fadi.easyaccounting.R
import app.matlist.OrderByType
import app.matlist.OrderByType.Name as OrderByName
import app.matlist.OrderByType.Quantity as OrderByQuantity
import app.matlist.OrderByType.QuantityLowLimit as OrderByQuantityLowLimit
import app.matlist.OrderByType.SecondName as OrderBySecondName

/**
 * The defaults let the fragment be created with no arguments, giving Name ascending and a callback
 * that does nothing; both values are held only in fields, not in the arguments bundle.
 */
class DialogMatListOrderBy(
    private val selectedOrder: OrderByType = OrderByName(true),
    private val onSelect: (OrderByType) -> Unit = {}
) : DialogFragment() {

    // NONE skips locking, because these fields are read only from view callbacks; reading one
    // before the view exists makes requireView throw.
    private val radioOption1 by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.radio_option_1) }
    private val radioOption2 by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.radio_option_2) }
    private val radioOption3 by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.radio_option_3) }
    private val radioOption4 by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.radio_option_4) }
    private val radioOption5 by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.radio_option_5) }
    private val radioOption6 by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.radio_option_6) }
    private val radioOption7 by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.radio_option_7) }
    private val radioOption8 by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.radio_option_8) }
    private val confirmButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.confirm_button) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.spinner_dialog_one_check_list, container)
        // An empty string leaves the dialog's title bar with no text.
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its data and callback, so it closes.
        if (savedInstanceState != null) return dismiss()

        // This runs before the listener is attached, so the first confirm sees the preset choice.
        restoreSelection()

        confirmButton.setOnClickListener {
            confirmSelection()
        }
    }

    private fun restoreSelection() {
        // Odd-numbered buttons are ascending and even-numbered ones descending: Name uses 1/2,
        // Quantity 3/4, QuantityLowLimit 5/6 and SecondName 7/8. Any other OrderByType falls back
        // to option 1.
        when (selectedOrder) {
            is OrderByName -> {
                if (selectedOrder.isAscending) {
                    radioOption1.isChecked = true
                } else {
                    radioOption2.isChecked = true
                }
            }
            is OrderByQuantity -> {
                if (selectedOrder.isAscending) {
                    radioOption3.isChecked = true
                } else {
                    radioOption4.isChecked = true
                }
            }
            is OrderByQuantityLowLimit -> {
                if (selectedOrder.isAscending) {
                    radioOption5.isChecked = true
                } else {
                    radioOption6.isChecked = true
                }
            }
            is OrderBySecondName -> {
                if (selectedOrder.isAscending) {
                    radioOption7.isChecked = true
                } else {
                    radioOption8.isChecked = true
                }
            }
            else -> radioOption1.isChecked = true
        }
    }

    private fun confirmSelection() {
        // The first checked button in this order wins. For example, if both 7 and 3 were checked,
        // the result is SecondName ascending; if none is checked, it is Name ascending.
        val selectedOrder = when {
            radioOption1.isChecked -> OrderByName(true)
            radioOption2.isChecked -> OrderByName(false)
            radioOption7.isChecked -> OrderBySecondName(true)
            radioOption8.isChecked -> OrderBySecondName(false)
            radioOption3.isChecked -> OrderByQuantity(true)
            radioOption4.isChecked -> OrderByQuantity(false)
            radioOption5.isChecked -> OrderByQuantityLowLimit(true)
            radioOption6.isChecked -> OrderByQuantityLowLimit(false)
            else -> OrderByName(true)
        }

        // The callback runs before dismiss, while the fragment is still attached.
        onSelect(selectedOrder)
        dismiss()
    }
}
