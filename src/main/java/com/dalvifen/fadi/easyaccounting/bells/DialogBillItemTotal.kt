/*
 * Lets the user type a new line total for a bill item and rewrites the item to match it. It either
 * recomputes the quantity from the current price or recomputes the price from the current
 * quantity. The companion's create stores the position, item and callback in shared static fields,
 * so it must run before the dialog's view is created, and a later create call replaces them for
 * every instance. onViewCreated preselects a radio button. Tapping the total label then picks the
 * branch, edits the item in place, reports it through the callback and dismisses.
 */
package com.dalvifen.fadi.easyaccounting.bells

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog

class DialogBillItemTotal : WidthRatioDialog() {
    val amountInput: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.et_total_amount) }
    val totalLabel: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.txt_amunt_total) }
    val radioFixed: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.radioFixed) }
    val radioRate: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.radioRate) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_bell_total, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // إعداد RadioButton الافتراضي بناءً على البيانات
        if (PV.parseFloatSafe(billItem.price) == 0f) {
            radioFixed.isChecked = true
        } else {
            radioRate.isChecked = true
        }

        totalLabel.setOnClickListener { onConfirmClick(this, it) }
    }

    companion object Factory {
        /**
         * Shared by every instance; create overwrites all three, and billItem and editListener
         * throw if read before the first create because they are lateinit.
         */
        private var position = -1
        private lateinit var editListener: ItemCallback
        private lateinit var billItem: BellItem

        fun create(
            position: Int,
            item: BellItem,
            listener: ItemCallback
        ): DialogBillItemTotal {
            val dialog = DialogBillItemTotal()
            this.position = position
            editListener = listener
            billItem = item
            return dialog
        }

        private fun onConfirmClick(dialog: DialogBillItemTotal, view: View) {
            if (dialog.radioFixed.isChecked) {
                dialog.applyRate()
            } else {
                dialog.applyAmount()
            }
        }
    }

    private fun applyAmount() {
        val amount = PV.parseDoubleSafe(amountInput.text.toString())
        val oldPrice = PV.parseDoubleSafe(billItem.price)
        // A zero amount or price closes the dialog without touching the item or calling the
        // listener, which also keeps the division below from using a zero divisor.
        if (amount == 0.0 || oldPrice == 0.0) {
            dismiss()
            return
        }
        // Example: amount 50 with price "10" gives qty "5.0" and total 50, with the price left as
        // it was.
        val newQty = amount / oldPrice
        billItem.apply {
            total = amount
            qty = newQty.toString()
            price = price
            curPrice = price
        }
        editListener.onItemSelected(position, billItem)
        dismiss()
    }

    private fun applyRate() {
        val amount = PV.parseDoubleSafe(amountInput.text.toString())
        val qty = PV.parseDoubleSafe(billItem.qty)
        // The same guard applies here: a zero amount or quantity dismisses with the item
        // unchanged.
        if (amount == 0.0 || qty == 0.0) {
            dismiss()
            return
        }
        // Example: amount 30 with qty "4" gives price "7.5", and curPrice copies that new price.
        val newPrice = amount / qty
        billItem.apply {
            total = amount
            this.qty = this.qty
            price = newPrice.toString()
            curPrice = price
        }
        editListener.onItemSelected(position, billItem)
        dismiss()
    }
}
