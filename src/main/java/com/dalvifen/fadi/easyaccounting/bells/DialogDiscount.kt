/*
 * Shows a dialog that lets the user discount or add to a bill amount, by typed value, by typed
 * percent, or by picking a round total. Selecting a radio, typing in either field or opening the
 * dialog recomputes the round targets and the confirm text. The four rounding results live in the
 * companion object and are written by updateRoundingValues before refreshOptions reads them. Each
 * path that applies a choice ends in applyDiscountValue, which reports an absolute value, a
 * DiscountType and a percent flag to the callback and then closes the dialog.
 */
package com.dalvifen.fadi.easyaccounting.bells

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import kotlin.math.abs
import model.Bell

/**
 * Every constructor parameter has a default so the framework can build the dialog with no
 * arguments; the default callback ignores its input, so real data comes only through
 * Factory.create.
 */
class DialogDiscount(
    private val bill: Bell = Bell(null as Context?),
    private var amount: Double = 0.0,
    private var curSymbol: String = "",
    private var discountInterface: DiscountCallback = DiscountCallback { _, _, _ -> }
) : WidthRatioDialog() {


    // Each view is looked up on first access through requireView, so none of these may be touched
    // before onCreateView has returned; NONE skips locking, which assumes access only from the
    // main thread.
    val textDiscount1000: TextView by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<TextView>(R.id.textDiscount1000) }

    val cardRound1000: CardView by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<CardView>(R.id.cardRound1000) }

    val textSectionTitle: TextView by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<TextView>(R.id.textSectionTitle) }

    val textDiscount10: TextView by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<TextView>(R.id.textDiscount10) }

    val radioAdd: RadioButton by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<RadioButton>(R.id.radioAdd) }

    val textDiscount100: TextView by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<TextView>(R.id.textDiscount100) }

    val textValueLabel: TextView by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<TextView>(R.id.textValueLabel) }

    val textAmount1: TextView by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<TextView>(R.id.textAmount1) }

    val viewRound1: View by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<View>(R.id.viewRound1) }

    val textDiscountValue: EditText by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<EditText>(R.id.editValue) }

    val viewRound1000: View by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<View>(R.id.viewRound1000) }

    val textDiscountPercent: EditText by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<EditText>(R.id.editPercent) }

    val cardRound10: CardView by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<CardView>(R.id.cardRound10) }

    val textAmount10: TextView by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<TextView>(R.id.textAmount10) }

    val radioNone: RadioButton by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<RadioButton>(R.id.radioNone) }

    val textAmount1000: TextView by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<TextView>(R.id.textAmount1000) }

    val textPercentLabel: TextView by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<TextView>(R.id.textPercentLabel) }

    val confirmText: TextView by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<TextView>(R.id.confirmText) }

    val textTotal: TextView by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<TextView>(R.id.textTotal) }

    val textDiscount1: TextView by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<TextView>(R.id.textDiscount1) }

    val cardRound1: CardView by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<CardView>(R.id.cardRound1) }

    val textAmount100: TextView by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<TextView>(R.id.textAmount100) }

    val radioDiscount: RadioButton by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<RadioButton>(R.id.radioDiscount) }

    val viewRound100: View by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<View>(R.id.viewRound100) }

    val cardRound100: CardView by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<CardView>(R.id.cardRound100) }

    val viewRound10: View by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById<View>(R.id.viewRound10) }
    // The rounding fields are shared by all instances of the dialog, not held per dialog, so
    // opening a second dialog overwrites the values the first one shows and applies.
    companion object Factory {
        private var roundTo1 = 0.0
        private var roundTo10 = 0.0
        private var roundTo100 = 0.0
        private var roundTo1000 = 0.0

        fun create(
            bill: Bell,
            amount: Double,
            curSymbol: String,
            discountInterface: DiscountCallback
        ): DialogDiscount {
            return DialogDiscount(bill, amount, curSymbol, discountInterface)
        }
    }

    // Reads radioDiscount, so it must run after the radio state is set; refreshOptions calls it
    // first for that reason. For amount 1234.5 in discount mode the targets are 1234, 1230, 1200
    // and 1000; in add or none mode they are 1235, 1240, 1300 and 2000.
    private fun updateRoundingValues() {
        if (radioDiscount.isChecked) {
            // للخصم: نقرّب للأسفل (Floor)
            roundTo1 = Math.floor(amount / 1.0) * 1
            roundTo10 = Math.floor(amount / 10.0) * 10
            roundTo100 = Math.floor(amount / 100.0) * 100
            roundTo1000 = Math.floor(amount / 1000.0) * 1000
        } else {
            // للإضافة: نقرّب للأعلى (Ceil)
            roundTo1 = Math.ceil(amount / 1.0) * 1
            roundTo10 = Math.ceil(amount / 10.0) * 10
            roundTo100 = Math.ceil(amount / 100.0) * 100
            roundTo1000 = Math.ceil(amount / 1000.0) * 1000
        }
    }

    /** يطبّق قيمة المعلومات المطلوبة -> ينادي applyDiscountValue(value, isPercent) */
    private fun applyTypedDiscount() {
        // في حالة "ليس خصم"
        if (radioNone.isChecked) {
            // With none selected, zero is reported with DiscountType.NONE, whatever is typed in
            // the hidden fields.
            applyDiscountValue(0.0, false)
            return
        }

        // لا يوجد إدخال
        if (textDiscountPercent.text.isEmpty() && textDiscountValue.text.isEmpty()) {
            // Closing with both fields empty sends nothing to the callback, so the bill keeps its
            // current state.
            dismiss()
            return
        }

        // إدخال مزدوج: تعارض
        if (textDiscountPercent.text.isNotEmpty() && textDiscountValue.text.isNotEmpty()) {
            // Text in both fields is refused and the dialog stays open, so the user can clear one
            // of them.
            PV.showAlertDialog(
                getString(R.string.error_input),
                866,
                requireActivity()
            )
            return
        }

        when {
            // The two earlier checks leave exactly one filled field here, so the order of these
            // branches does not pick between two inputs.
            textDiscountValue.text.isNotEmpty() -> {
                // إدخال قيمة بالمال
                applyDiscountValue(PV.parseDoubleSafe(textDiscountValue.text.toString()), false)
            }

            textDiscountPercent.text.isNotEmpty() -> {
                // إدخال نسبة مئوية
                applyDiscountValue(PV.parseDoubleSafe(textDiscountPercent.text.toString()), true)
            }
        }
    }

    /** يحسب إجمالي عند إدخال نسبة */
    private fun computePercentTotal(inputStr: String): Double {
        // For amount 200 and input 10, add mode gives 220 and discount mode gives 180; with none
        // selected the result is 0.0.
        val perc = PV.parseDoubleSafe(inputStr)
        return when {
            radioAdd.isChecked -> amount + (amount * perc / 100.0)
            radioDiscount.isChecked -> amount - (amount * perc / 100.0)
            else -> 0.0
        }
    }

    /** يحسب إجمالي عند إدخال قيمة */
    private fun computeValueTotal(inputStr: String): Double {
        // For amount 200 and input 15, add mode gives 215 and discount mode gives 185; with none
        // selected the result is 0.0.
        val value = PV.parseDoubleSafe(inputStr)
        return when {
            radioAdd.isChecked -> value + amount
            radioDiscount.isChecked -> amount - value
            else -> 0.0
        }
    }

    /** يحدّث ألوان وعناوين الخيارات حسب ما إذا كان الوضع Add أو Discount */
    private fun updateOptionColors() {
        // Only radioAdd is tested, so discount mode takes the orange branch; refreshOptions calls
        // this only outside none mode.
        if (radioAdd.isChecked) {
            viewRound1.setBackgroundColor(resources.getColor(R.color.seeGreen))
            viewRound10.setBackgroundColor(resources.getColor(R.color.seeGreen))
            viewRound100.setBackgroundColor(resources.getColor(R.color.seeGreen))
            viewRound1000.setBackgroundColor(resources.getColor(R.color.seeGreen))
            textPercentLabel.text = getString(R.string.add_percent)
            textValueLabel.text = getString(R.string.add_value)
        } else {
            viewRound1.setBackgroundColor(resources.getColor(R.color.orange_700))
            viewRound10.setBackgroundColor(resources.getColor(R.color.orange_700))
            viewRound100.setBackgroundColor(resources.getColor(R.color.orange_700))
            viewRound1000.setBackgroundColor(resources.getColor(R.color.orange_700))
            textPercentLabel.text = getString(R.string.discount_percent)
            textValueLabel.text = getString(R.string.discount_value)
        }
    }

    private fun formatAmountLabel(prefix: String, amountValue: Double): String {
        // For prefix P and value 5.5 the label reads P followed by the formatted amount inside
        // square brackets.
        return "$prefix [ ${PV.formatAmount(amountValue)} ]"
    }

    private fun refreshOptions() {
        val priceTxt = getString(R.string.j130)

        updateRoundingValues()

        // Passing "0" as a percent makes computePercentTotal return 0.0 with none selected, so the
        // confirm text falls back to the plain continue string.
        if (radioNone.isChecked) {
            // حالة "ليس خصم"
            updateConfirmText("0", true)
            cardRound1.visibility = View.GONE
            cardRound10.visibility = View.GONE
            cardRound100.visibility = View.GONE
            cardRound1000.visibility = View.GONE
            textDiscountValue.visibility = View.GONE
            textPercentLabel.visibility = View.GONE
            textValueLabel.visibility = View.GONE
            textDiscountPercent.visibility = View.GONE
            textSectionTitle.visibility = View.GONE
        } else {
            // الحالات الأخرى: خصم أو إضافة

            textSectionTitle.visibility = View.VISIBLE

            textDiscountValue.visibility = View.VISIBLE
            textPercentLabel.visibility = View.VISIBLE
            textValueLabel.visibility = View.VISIBLE
            textDiscountPercent.visibility = View.VISIBLE
            textSectionTitle.visibility = View.VISIBLE

            // A card is hidden when its target equals the amount or the next smaller target, so no
            // two visible cards offer the same total. For amount 1200 in discount mode the 1, 10
            // and 100 targets all equal 1200, leaving only the 1000 card.
            cardRound1.visibility = if (roundTo1 == amount) View.GONE else View.VISIBLE
            cardRound10.visibility =
                if (roundTo10 == amount || roundTo10 == roundTo1) View.GONE else View.VISIBLE
            // Equality on doubles works here because every target is a whole multiple produced by
            // floor or ceil; an amount with a fraction never equals a target, so the 1 card shows
            // for it.
            cardRound100.visibility =
                if (roundTo100 == amount || roundTo100 == roundTo10) View.GONE else View.VISIBLE
            cardRound1000.visibility =
                if (roundTo1000 == amount || roundTo1000 == roundTo100) View.GONE else View.VISIBLE

            val typeText = if (radioAdd.isChecked)
                getString(R.string.add_am)
            else
                getString(R.string.l94)

            // Each discount label shows the distance between the amount and its target, which is
            // positive in both modes because of abs; for amount 1234.5 in add mode the 10 card
            // shows 5.5.
            textDiscount1.text = formatAmountLabel(typeText, abs(amount - roundTo1))
            textDiscount10.text = formatAmountLabel(typeText, abs(amount - roundTo10))
            textDiscount100.text = formatAmountLabel(typeText, abs(amount - roundTo100))
            textDiscount1000.text = formatAmountLabel(typeText, abs(amount - roundTo1000))

            // The amount labels show the rounded total itself, using the price caption as prefix.
            textAmount1.text = formatAmountLabel(priceTxt, roundTo1)
            textAmount10.text = formatAmountLabel(priceTxt, roundTo10)
            textAmount100.text = formatAmountLabel(priceTxt, roundTo100)
            textAmount1000.text = formatAmountLabel(priceTxt, roundTo1000)

            updateOptionColors()
        }
    }

    // Event handlers

    private fun onSelectionChanged() {
        // يُستدعى من الراديوهات
        if (textDiscountValue.text.toString().isNotEmpty()) {
            // The value field wins over the percent field, matching the checks in
            // applyTypedDiscount; with both empty the empty percent text is passed as a value.
            updateConfirmText(textDiscountValue.text.toString(), false)
        } else if (textDiscountPercent.text.toString().isNotEmpty()) {
            updateConfirmText(textDiscountPercent.text.toString(), true)
        } else {
            updateConfirmText(textDiscountPercent.text.toString(), false)
        }
        // Runs after the confirm text update so that, in none mode, refreshOptions can overwrite
        // that text.
        refreshOptions()
    }

    private fun onNoneSelected(view: View) {
        onSelectionChanged()
    }

    private fun onAddSelected(view: View) {
        onSelectionChanged()
    }

    private fun onDiscountSelected(view: View) {
        onSelectionChanged()
    }

    private fun onConfirmClicked(view: View) {
        // زر التأكيد
        applyTypedDiscount()
    }

    private fun applyRound1(view: View) {
        // In add mode the target is above the amount, so this difference is negative; for amount
        // 1234.5 and target 1240 it is -5.5, which applyDiscountValue reports as 5.5 with
        // DiscountType.ADD.
        applyDiscountValue(amount - roundTo1, false)
    }

    private fun applyRound10(view: View) {
        applyDiscountValue(amount - roundTo10, false)
    }

    private fun applyRound100(view: View) {
        applyDiscountValue(amount - roundTo100, false)
    }

    private fun applyRound1000(view: View) {
        applyDiscountValue(amount - roundTo1000, false)
    }

    /** يستدعي الواجهة المفوّضة callback .onDiscount(value, mode, isPercent) */
    private fun applyDiscountValue(value: Double, isPercent: Boolean) {
        // The sign of the value is dropped before the callback, so the mode alone tells the
        // receiver whether to subtract or add.
        if (radioDiscount.isChecked) {
            discountInterface.onDiscount(value.let { Math.abs(it) }, DiscountType.DIS, isPercent)
        } else if (radioAdd.isChecked) {
            discountInterface.onDiscount(value.let { Math.abs(it) }, DiscountType.ADD, isPercent)
        } else {
            discountInterface.onDiscount(value.let { Math.abs(it) }, DiscountType.NONE, isPercent)
        }
        // The callback runs before dismiss, so the receiver sees the result while the dialog is
        // still attached.
        dismiss()
    }

    private fun updateConfirmText(inputStr: String, isPercent: Boolean) {
        var confirmStr = getString(R.string.text_continue)
        // 1) حساب "بعد الخصم"
        val targetAmt = if (isPercent)
            computePercentTotal(inputStr)
        else
            computeValueTotal(inputStr)

        // 2) نص التأكيد
        confirmStr = when {
            // Since && binds tighter than ||, the plain continue text is used when the target is
            // zero, when the bill's tax type is normal, or when both fields are empty; only
            // otherwise does the text show the total after the change with the currency symbol.
            targetAmt == 0.0 || bill.extend.taxType == TaxType.normal ||
                    textDiscountValue.text.toString().isEmpty() &&
                    textDiscountPercent.text.toString().isEmpty()
                -> getString(R.string.text_continue)
            else ->
                "${getString(R.string.after_dis)}  [ ${PV.formatAmount(targetAmt)} $curSymbol ] ${getString(R.string.text_continue)}"
        }

        confirmText.text = confirmStr
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The title is set to the empty string so the dialog window shows no title text.
        val root = inflater.inflate(R.layout.dialog_discount, container)
        dialog?.setTitle("")
        return root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // The keyboard opened for the two input fields is hidden using the activity window's token
        // once the dialog closes.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        imm.hideSoftInputFromWindow(
            activity?.window?.decorView?.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its data and callback, so it closes.
        if (savedInstanceState != null) return dismiss()

        // The starting total and the currency hint are filled in before any rounding is shown.
        textTotal.text = " ${PV.formatAmount(amount)} $curSymbol"
        textDiscountValue.hint = curSymbol

        // Discount mode is checked in code before refreshOptions, so the first targets use floor
        // rounding and orange colors.
        radioDiscount.isChecked = true
        refreshOptions()

        // Attach click listeners
        cardRound1.setOnClickListener { applyRound1(it) }
        cardRound10.setOnClickListener { applyRound10(it) }
        cardRound100.setOnClickListener { applyRound100(it) }
        cardRound1000.setOnClickListener { applyRound1000(it) }
        confirmText.setOnClickListener { onConfirmClicked(it) }

        // Text watchers
        textDiscountValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke recomputes only the confirm text; the round cards depend on the
                // amount and the mode, not on typed input.
                updateConfirmText(s.toString(), false)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        textDiscountPercent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateConfirmText(s.toString(), true)
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Radios / none
        radioDiscount.setOnClickListener { onDiscountSelected(it) }
        radioAdd.setOnClickListener { onAddSelected(it) }
        radioNone.setOnClickListener { onNoneSelected(it) }
    }
}
