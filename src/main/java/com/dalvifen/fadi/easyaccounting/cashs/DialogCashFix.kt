/*
 * Records one cash adjustment entry against a given amount. With a nonzero amount the dialog opens
 * in no-fix mode, which posts the amount itself, and the other radio switches to fix mode, where
 * the user types a new value and the difference is posted. With zero, only fix mode appears. On
 * save, the cashEntry getter builds a fresh entry from the current widgets, inserts it, and then
 * notifies the callback and closes.
 */
package com.dalvifen.fadi.easyaccounting.cashs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.calculator.DialogCalculator
import com.dalvifen.fadi.easyaccounting.calculator.ResultCallback
import com.dalvifen.fadi.easyaccounting.kaid.RefreshCallback
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import model.CashEntry
import es.dmoral.toasty.Toasty
import kotlin.math.abs

/**
 * Both parameters have defaults, so the class can also be built with no arguments, as the system
 * does when it recreates a fragment. create is a shorthand for the two-argument form.
 */
class DialogCashFix(private val amount: Double = 0.0, private val dataInterface: RefreshCallback = RefreshCallback { }) : WidthRatioDialog() {
    companion object {
        fun create(amount: Double, dataInterface: RefreshCallback): DialogCashFix {
            return DialogCashFix(amount, dataInterface)
        }
    }

    val statusText: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.status_text) }
    val calcButton: ImageView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<ImageView>(R.id.calc_btn) }

    // Input fields
    val amountEdit: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.amount_edit) }

    val optionsView: View by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<View>(R.id.radio_group) }
    val fixRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.fix_radio) }
    val inputHint: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.input_hint) }
    val noRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RadioButton>(R.id.no_radio) }

    // Save button
    val saveButton: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.save_button) }

    // Decides whether the mode setters show or hide the calculator button. It starts true and is
    // replaced by a stored preference near the end of onViewCreated.
    private var calcEnabled = true
    // Computed on every read, so each access makes a new entry from the radio state, the typed
    // text and the current date and time. save reads it once.
    private val cashEntry: CashEntry
        get() {
            val entry = CashEntry(requireContext())
            entry.account = "-7"
            entry.accountName = "تسوية الصندوق الرئيسي"
            entry.accountOpp = "5"
            entry.accountCash = "2"

            // No-fix mode gives the same columns as fix mode with a new value of 0: an amount of
            // 50 puts 50 in madean, and an amount of -50 puts 50 in daean.
            if (noRadio.isChecked) {
                if (amount > 0) {
                    entry.madean = PV.formatMoney(abs(amount))
                    entry.daean = "0"
                } else {
                    entry.madean = "0"
                    entry.daean = PV.formatMoney(abs(amount))
                }
            } else {
                val v2 = PV.parseDoubleSafe(amountEdit.text.toString())
                // The sign of the difference picks the column. With amount 100, typing 130 gives
                // 30 in daean and typing 80 gives 20 in madean. An equal value falls into the
                // madean branch with a formatted zero.
                val vm = v2 - amount
                if (vm > 0.0) {
                    entry.madean = "0"
                    entry.daean = PV.formatMoney(abs(vm))
                } else {
                    entry.madean = PV.formatMoney(abs(vm))
                    entry.daean = "0"
                }
            }


            // Branches that put the amount in daean set madean to the literal "0", so those
            // entries get source table 6. The others get 7 unless the formatted amount is itself
            // "0".
            if (entry.madean == "0") {
                entry.sourceTable = "6"
            } else {
                entry.sourceTable = "7"
            }
            entry.note = "تسوية الصندوق الرئيسي "
            entry.disc = ""
            entry.cashType = "n"


            entry.theDate = PV.todayDate()


            entry.sourceId = "0"
            entry.accountType = "a"
            entry.extraV = ""
            entry.extraT = ""
            entry.extraS = ""
            entry.extraR = ""
            entry.theTime = PV.currentTime()
            entry.cur = PV.defaultCode
            return entry
        }

    private fun onNoClicked(it: View?) {
        setNoMode()
    }

    private fun onFixClicked(it: View?) {
        setFixMode()
    }

    private fun onSaveClicked(it: View?) {
        save()
    }

    private fun onCalcClicked(it: View?) {
        // The calculator's result replaces the field's text as a string, and it is parsed only
        // when the entry is built at save.
        DialogCalculator.newInstance(true, true, object : ResultCallback {
            override fun onResult(result: String) {
                amountEdit.setText(result)
            }
        }).show((requireActivity() as AppCompatActivity).supportFragmentManager, null)
    }

    private fun save() {

        // An empty field blocks saving only in fix mode, since no-fix mode never reads the text.
        // Nonempty text still goes through parseDoubleSafe when the entry is built.
        val hasError =
            amountEdit.text.toString().isEmpty() && fixRadio.isChecked
        if (hasError) {
            Toasty.normal(
                /* context = */ requireContext(),
                /* text = */ getString(R.string.enter_new_value),
                /* duration = */ Toast.LENGTH_SHORT
            ).show()
            return
        }
        val entry=cashEntry
        val isOk=entry.insert("")
        // When insert reports 0 or less, the dialog stays open with no message.
        if(isOk.toInt()>0) {
            Toasty.normal(
                /* context = */ requireContext(),
                /* text = */  getString(R.string.insert_success),
                /* duration = */ Toast.LENGTH_SHORT
            ).show()
            // Runs only after a successful insert, before the dialog closes.
            dataInterface.onComplete()
            dismiss()
        }
    }

    private fun setFixMode() {
        statusText.text = getString(R.string.fix_cash)
        amountEdit.visibility = View.VISIBLE
        inputHint.visibility = View.VISIBLE
        if (calcEnabled) calcButton.visibility = View.VISIBLE
        fixRadio.isChecked = true
    }

    private fun setNoMode() {
        noRadio.isChecked = true
        statusText.text = getString(R.string.fixed_cash)
        amountEdit.visibility = View.GONE
        inputHint.visibility = View.GONE
        if (calcEnabled) calcButton.visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.dialog_cash_fix, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its data and callback, so it closes.
        if (savedInstanceState != null) return dismiss()
        // A zero amount leaves nothing for no-fix mode to post, so fix mode is forced and the
        // choice between modes is hidden.
        if (amount == 0.0) {
            setFixMode()
            noRadio.visibility=View.GONE
            optionsView.visibility=View.GONE
            if (calcEnabled) calcButton.visibility = View.GONE
        } else {
            setNoMode()
        }

        noRadio.setOnClickListener { onNoClicked(it) }
        fixRadio.setOnClickListener { onFixClicked(it) }
        saveButton.setOnClickListener { onSaveClicked(it) }

        // Read after the mode setup above, so those first mode calls still see the initial true
        // value.
        calcEnabled =
            PM.getBooleanWithDefault(PM.names.btnShowCalc, requireContext(), true)
        calcButton.setOnClickListener { onCalcClicked(it) }
    }
}
