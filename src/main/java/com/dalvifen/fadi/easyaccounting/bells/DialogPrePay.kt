/*
 * Shows a bill's amount due, takes a paid amount from the user and hands it back through a
 * ValueCallback when the confirm view is tapped. bindDueAmount derives the due figure from the
 * bill's extend data and pre-fills the input from the bill's cash value. A text watcher keeps the
 * remaining label equal to the due amount minus whatever is typed. An optional calculator button,
 * shown when a stored preference is on (it defaults to on), writes its result into the same input,
 * so the remaining label refreshes as well. The constructor defaults let the dialog be created
 * with no arguments.
 */
package com.dalvifen.fadi.easyaccounting.bells

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.calculator.DialogCalculator
import com.dalvifen.fadi.easyaccounting.calculator.ResultCallback
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import model.Bell

class DialogPrePay(
    private val bill: Bell = Bell(null as Context?),
    private val prePayInterface: ValueCallback = ValueCallback { }
) : WidthRatioDialog() {

    // Stays 0.0 until bindDueAmount sets it; the watcher subtracts each typed amount from it.
    private var dueAmount: Double = 0.0
    val amountInput: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.ed_amount) }
    val confirmButton: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.btn_delete) }
    val totalView: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.txt_total) }
    val remainingView: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.txt_remaining) }
    val calcButton: ImageView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<ImageView>(R.id.btn_show_calc) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.delete_dialog, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its data and callback, so it closes.
        if (savedInstanceState != null) return dismiss()

        // The watcher is attached first so that the setText in bindDueAmount already fires it and
        // fills the remaining label for a pre-filled cash value.
        watchAmount()
        bindDueAmount()

        confirmButton.setOnClickListener {
            onConfirmClick(this, it)
        }

        requireActivity()
        calcButton.visibility =
            if (PM.getBooleanWithDefault(
                    PM.names.btnShowCalc,
                    requireContext(),
                    true
                )
            ) View.VISIBLE else View.GONE

        calcButton.setOnClickListener { openCalculator(this, it) }
    }

    private fun watchAmount() {
        amountInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun afterTextChanged(s: Editable?) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text that PV.isDouble rejects blanks the remaining label instead of showing a
                // figure. Example: a due amount of 95 with 40 typed shows 55.
                if (!PV.isDouble(s.toString())) {
                    remainingView.text = ""
                    return
                }
                val entered = PV.parseDoubleSafe(s.toString())
                val remaining = dueAmount - entered
                remainingView.text = getString(R.string.txt_remaining) +
                        " [ " + PV.formatAmount(remaining) + " ] "
            }
        })
    }

    private fun bindDueAmount() {
        // Only "a" and "d" count: "a" adds the absolute extra value and "d" subtracts it, so the
        // sign of the stored value never changes the direction.
        val discount = when {
            bill.addDiscount.equals("a") -> Math.abs(bill.extend.disAddValue)
            bill.addDiscount.equals("d") -> -1 * Math.abs(bill.extend.disAddValue)
            else -> 0.0
        }

        bill?.extend?.let {
            // A nonzero finalTotal is used as is; otherwise the due amount is rebuilt, for example
            // totalMatPrice 100 with disAddValue 5 and mode "d" gives 95.
            dueAmount = if (it.finalTotal == 0.0) it.totalMatPrice + discount else it.finalTotal
            totalView.text = getString(R.string.txt_total) +
                    " [ " + PV.formatAmount(dueAmount) + " ] "
            // A stored cash value of "0" leaves the field empty rather than showing a zero.
            amountInput.setText(if (bill.cashValue.equals("0")) "" else bill.cashValue)
        }
    }

    companion object Factory {
        fun create(
            bill: Bell,
            prePayInterface: ValueCallback
        ): DialogPrePay {
            return DialogPrePay(bill, prePayInterface)
        }

        private fun onConfirmClick(dialog: DialogPrePay, view: View) {
            dialog.prePayInterface.onValueChanged(PV.parseDoubleSafe(dialog.amountInput.text.toString()))
            dialog.dismiss()
        }

        private fun openCalculator(dialog: DialogPrePay, view: View) {
            // The result replaces the input text, which triggers the watcher; the cast requires
            // the host activity to be an AppCompatActivity.
            DialogCalculator.newInstance(true, true, object : ResultCallback {
                override fun onResult(result: String) {
                    dialog.amountInput.setText(result)
                }
            }).show((dialog.requireActivity() as AppCompatActivity).supportFragmentManager, null)
        }
    }
}
