/*
 * Runs a calculator dialog in which digit and operator keys build an infix text that exp4j
 * evaluates into displayAnswer, and can optionally convert that answer between two currencies. Two
 * pieces of state work together: `expression` holds what the user typed, with multiply shown as "
 * x ", while evaluation reads the display text and swaps " x " for " * " before parsing. Checking
 * the currency box loads a rate list once and fills up to four radio pairs, after which every
 * evaluation or radio click recomputes the converted amount. The Use key hands the formatted
 * answer, or the converted amount, to the callback stored by newInstance and then dismisses.
 * newInstance must run before the dialog is shown, because the callback and the visibility flags
 * live in the companion.
 */
package com.dalvifen.fadi.easyaccounting.calculator

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import kotlin.LazyThreadSafetyMode
import model.Currency
import model.CurrencyOper
import net.objecthunter.exp4j.ExpressionBuilder

class DialogCalculator : WidthRatioDialog(), View.OnClickListener {

    /**
     * Each view property is looked up through requireView() on its first read and cached after
     * that, so none may be touched before onCreateView has returned a view; NONE skips locking on
     * the lazy value.
     */
    val button6: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.button6) }
    val radioRate3: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioRate3) }
    val button0: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.button0) }
    val buttonDivide: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.buttonDivide) }
    val buttonDecimal: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.buttonDecimal) }
    val textCurrencyResult: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.textCurrencyResult) }
    val button1: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.button1) }
    val displayExpression: FontFitTextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.displayExpression) }
    val displayAnswer: FontFitTextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.displayAnswer) }
    val buttonAdd: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.buttonAdd) }
    val radioRate2Copy: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioRate2Copy) }
    val buttonBackspace: ImageView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.buttonBackspace) }
    val buttonPercent: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.buttonPercent) }
    val button2: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.button2) }
    val button5: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.button5) }
    val buttonMultiply: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.buttonMultiply) }
    val buttonEquals: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.buttonEquals) }
    val button7: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.button7) }
    val button9: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.button9) }
    val radioRate4: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioRate4) }
    val buttonCopy: ImageView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.buttonCopy) }
    val checkBoxCurrency: CheckBox by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.checkBoxCurrency) }
    val radioRate3Copy: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioRate3Copy) }
    val radioRate1Copy: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioRate1Copy) }
    val button8: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.button8) }
    val button3: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.button3) }
    val radioRate4Copy: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioRate4Copy) }
    val buttonUseResult: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.buttonUseResult) }
    val buttonOpenParen: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.buttonOpenParen) }
    val radioRate2: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioRate2) }
    val layoutConversion: View by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.layoutConversion) }
    val radioRate1: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioRate1) }
    val buttonClearAll: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.buttonClearAll) }
    val button4: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.button4) }
    val radioGroupTarget: RadioGroup by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioGroupTarget) }
    val buttonCloseParen: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.buttonCloseParen) }
    val radioGroupSource: RadioGroup by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioGroupSource) }
    val buttonSubtract: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.buttonSubtract) }

    /**
     * Text the user typed, with operators and parentheses padded by single spaces. It usually
     * matches displayExpression, but after Equals it holds the answer while the display is blank.
     */
    private var expression: String = ""
    /**
     * Filled on the first check of the currency box; list index 0..3 corresponds to radio pair
     * 1..4 through indexOfRadio.
     */
    private var rates: List<Currency>? = null
    /**
     * Created on the first conversion that has a nonzero amount, then reused.
     */
    private var converter: CurrencyOper? = null

    companion object {
        /**
         * Companion fields are shared by every instance, and each newInstance call overwrites
         * them. Use before any newInstance call would read an uninitialized lateinit.
         */
        private lateinit var resultCallback: ResultCallback
        private var showConversion: Boolean = false
        private var showUseButton: Boolean = false
        fun newInstance(
            showConversion: Boolean,
            showUseButton: Boolean,
            listener: ResultCallback
        ): DialogCalculator {
            val fragment = DialogCalculator()
            resultCallback = listener
            this.showConversion = showConversion
            this.showUseButton = showUseButton
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_keypad_layout, container)
        dialog?.setTitle("")
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are bound here because the lazy view lookups need the inflated view.
        bindListeners()
    }


    private fun bindListeners() {
        button6.setOnClickListener { appendInput("6", false) }
        button0.setOnClickListener { appendInput("0", false) }
        button1.setOnClickListener { appendInput("1", false) }
        button2.setOnClickListener { appendInput("2", false) }
        button3.setOnClickListener { appendInput("3", false) }
        button4.setOnClickListener { appendInput("4", false) }
        button5.setOnClickListener { appendInput("5", false) }
        button7.setOnClickListener { appendInput("7", false) }
        button8.setOnClickListener { appendInput("8", false) }
        button9.setOnClickListener { appendInput("9", false) }
        buttonDecimal.setOnClickListener { appendInput(".", false) }
        buttonPercent.setOnClickListener { evaluateByPercent() }
        buttonClearAll.setOnClickListener { appendInput("", true) }
        // Parentheses are padded like operators but not flagged, so they never replace a trailing
        // operator.
        buttonOpenParen.setOnClickListener { appendInput(" ( ", false) }
        buttonCloseParen.setOnClickListener { appendInput(" ) ", false) }
        buttonDivide.setOnClickListener { appendInput(" / ", false, isOperator = true) }
        buttonMultiply.setOnClickListener { appendInput(" x ", false, isOperator = true) }
        buttonSubtract.setOnClickListener { appendInput(" - ", false, isOperator = true) }
        buttonAdd.setOnClickListener { appendInput(" + ", false, isOperator = true) }
        // Removes a whole padded operator when the text ends with one and a single character
        // otherwise. For example, "12 + " becomes "12" and "12 + 3" becomes "12 + ". Text that
        // ends in " ) " loses only its trailing space.
        buttonBackspace.setOnClickListener {
            var currentText = displayExpression.text.toString().replace(" * "," x ")
            if (currentText.isNotEmpty()) {
                currentText = if (currentText.length > 3) {
                    when (currentText.substring(currentText.length - 3)) {
                        " x " -> currentText.substring(0, currentText.length - 3)
                        " + " -> currentText.substring(0, currentText.length - 3)
                        " - " -> currentText.substring(0, currentText.length - 3)
                        " / " -> currentText.substring(0, currentText.length - 3)
                        else -> currentText.substring(0, currentText.length - 1)
                    }
                } else if (currentText.isNotEmpty()) {
                    currentText.substring(0, currentText.length - 1)
                } else {
                    ""
                }

                // Writing back to expression makes the next key append to the shortened text
                // rather than to the old one.
                expression = currentText.replace(" * "," x ")
                displayExpression.text = expression
            }
        }
        buttonEquals.setOnClickListener { evaluateExpression(true) }

        // Evaluates first so displayAnswer reflects the current text. The converted amount wins
        // only while the box is checked and a conversion has produced text.
        buttonUseResult.setOnClickListener {
            evaluateExpression(false)
            val result = if (checkBoxCurrency.isChecked && textCurrencyResult.text.toString().isNotEmpty()) {
                PV.formatDecimalString(textCurrencyResult.text.toString(), PV.decimalPlaces)
            } else {
                PV.formatDecimalString(displayAnswer.text.toString(), PV.decimalPlaces)
            }
            resultCallback.onResult(result)
            dismiss()
        }

        buttonCopy.setOnClickListener {

            if (displayAnswer.text.toString().isNotEmpty()) {
                copyToClipboard(displayAnswer.text.toString())
            }
        }
        // The checkbox and all eight rate radios share onClick, which dispatches by view id.
        radioRate1.setOnClickListener(this)
        radioRate2.setOnClickListener(this)
        radioRate3.setOnClickListener(this)
        radioRate4.setOnClickListener(this)
        radioRate1Copy.setOnClickListener(this)
        radioRate2Copy.setOnClickListener(this)
        radioRate3Copy.setOnClickListener(this)
        radioRate4Copy.setOnClickListener(this)
        checkBoxCurrency.setOnClickListener(this)


           // Visibility comes from the companion flags set by newInstance.
           if (!showUseButton) {
                buttonUseResult.visibility = View.GONE

           }
        if (!showConversion) {
                layoutConversion.visibility = View.GONE
                checkBoxCurrency.visibility = View.GONE
            }
    }

    /**
     * Appends one key's text to expression, or clears everything when isClear is set, and then
     * re-evaluates live.
     */
    fun appendInput(input: String, isClear: Boolean, isOperator: Boolean = false) {
        if (isOperator) {
            // A new operator replaces a trailing one
            try {
                // Operator case: drop a trailing space, then cut back to the last space if an
                // operator is now last. For example, "5 + " becomes "5 +", then "5", and appending
                // " x " gives "5 x ".
                if (expression.isNotEmpty() && expression.substring(expression.length  -1) == " ") {
                    expression =expression.substring(0, expression.length -1)
                }
                if (expression.isNotEmpty() && "+-x/".contains(expression.last()) ) {
                    expression =expression.substring(0, expression.lastIndexOf(" "))
                }
            }catch (e:Exception){
                Log.e("appendVal",e.message.toString())
            }

        }
        if (isClear) {
            expression = ""
            displayExpression.text = expression
            displayAnswer.text = ""
            // Clearing also empties the converted amount, so Use falls back to the answer.
            textCurrencyResult.text = ""
        } else {


            // Only three-character inputs (padded parentheses and operators) can equal the last
            // three characters. For example, a second " ) " right after one is dropped once the
            // expression is longer than three characters.
            val newValue = if (expression.length > 3 && expression.takeLast(3) == input) {
                ""
            } else {
                input
            }

            expression += newValue
            displayExpression.text = (expression)

            // Evaluates once any operator character is present. Failures are caught inside
            // evaluateExpression, so incomplete text such as "5 x (" leaves the previous answer on
            // screen.
            if ((expression.isNotEmpty() && expression.contains("x") || expression.contains("+") || expression.contains(
                    "-"
                ) || expression.contains("/"))
            ) {
                evaluateExpression()
            }
        }
    }

    /**
     * Reads the display text rather than expression, so after Equals (display blank) it has
     * nothing to parse until the next key redraws the display.
     */
    private fun evaluateExpression(withCopy: Boolean = false) {
        try {
            var currentText = displayExpression.text.toString().replace(" x "," * ")
            // A trailing padded operator is stripped so that "12 + " evaluates as "12".
            if (currentText.length > 3) {
                when (currentText.substring(currentText.length - 3)) {
                    " * " -> currentText = currentText.substring(0, currentText.length - 3)
                    " + " -> currentText = currentText.substring(0, currentText.length - 3)
                    " - " -> currentText = currentText.substring(0, currentText.length - 3)
                    " / " -> currentText = currentText.substring(0, currentText.length - 3)
                }
            }

            val expr = ExpressionBuilder(currentText).build()
            val resultNum = expr.evaluate()
            // Any parse or evaluation error skips this line and the rest, leaving displayAnswer
            // unchanged and only logging.
            displayAnswer.text = PV.formatDecimal(resultNum, 9)




            // Equals moves the answer into expression and blanks the display. The next key then
            // redraws the display starting from the answer, for example "7" followed by " + ".
            if (withCopy) {
                expression = displayAnswer.text.toString()
                displayExpression.text = ""
            }

            // Keeps the converted amount in step with every successful evaluation while the box is
            // checked.
            if (checkBoxCurrency.isChecked) calculateConversion()
        } catch (e: Exception) {
            Log.d("my_tag", e.message.toString())
        }

    }

    /**
     * Converts displayAnswer from the currency selected in the source group to the one selected in
     * the target group.
     */
    private fun calculateConversion() {
        // A zero amount empties the converted text and returns early.
        val amount = PV.parseDoubleSafe(displayAnswer.text.toString())
        // Also covers text that parseDoubleSafe turns into 0.0, such as an empty answer.
        if (amount == 0.0) {
            textCurrencyResult.text = ""
            return
        }
        if (converter == null) converter = CurrencyOper(requireContext())
        val sourceIndex = indexOfRadio(radioGroupSource.checkedRadioButtonId)
        val sourceCurrency = if (sourceIndex != -1 && rates != null) rates!![sourceIndex] else null
        val targetIndex = indexOfRadio(radioGroupTarget.checkedRadioButtonId)
        val targetCurrency = if (targetIndex != -1 && rates != null) rates!![targetIndex] else null
        // If either group has no selection or rates is not loaded, the previous converted text
        // stays as it is.
        if (targetCurrency != null && sourceCurrency != null) {
            val converted = converter?.convertAmount(
                sourceCurrency.currencyId,
                targetCurrency.currencyId,
                amount
            )
            textCurrencyResult.text = converted?.let { PV.formatMoney(it) }
        }
    }

    /**
     * Applies a percentage to the last operand of the displayed text and then re-evaluates.
     */
    private fun evaluateByPercent() {
        try {
            // Turns "a + b" and "a - b" into "a op (a * b/100)", and "a x b" and "a / b" into
            // "a op (b/100)".
            val expr = displayExpression.text.toString().replace(" x "," * ")
            // Parsing relies on single-space padding: the operator sits two characters before the
            // last space. For "200 + 10", the last space is at 5, so el1 is "200", sign is "+",
            // el2 is "10", and str is "200.0 + (200.0 * 10/100)", which gives 220. For "50 x 10"
            // the result is 50.0 * (10/100) = 5. Text with no space makes substring throw, and the
            // exception is logged.
            val el1 = expr.substring(0, expr.lastIndexOf(" ") - 2)
            val sign = expr.substring(expr.lastIndexOf(" ") - 1, expr.lastIndexOf(" "))
            val el2 = expr.substring(expr.lastIndexOf(" ") + 1)
            val first = ExpressionBuilder(el1).build().evaluate()
            var str = if (sign == "*" || sign == "/") "$first $sign ($el2/100)" else "$first $sign ($first * $el2/100)"
            val expr2 = ExpressionBuilder(str).build()
            val resultNum: Double = expr2.evaluate()
            // The result replaces the whole expression, so the next keys continue from it.
            displayExpression.text = PV.formatMoney(resultNum)
            expression = displayExpression.text.toString()
            evaluateExpression(false)

        } catch (ex: Exception) {
            Log.e("evaluateByPercent", ex.message.toString())
        }
    }

    /**
     * Places the text on the system clipboard as plain text and shows it in a long toast followed
     * by a fixed message.
     */
    private fun copyToClipboard(text: String) {
        val clipboard =
            requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Copied Text", text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(
            requireActivity(),
            text + "\n\u062a\u0645 \u0646\u0633\u062e \u0625\u0644\u0649 \u0627\u0644\u062d\u0627\u0641\u0638\u0629",
            Toast.LENGTH_LONG
        ).show()
    }

    override fun onClick(v: android.view.View?) {
        val id: Int? = v?.id
        // The checkbox shows or hides the panel, and any rate radio recomputes the conversion.
        when (id) {
            checkBoxCurrency.id -> toggleConversionPanel()
            radioRate1.id, radioRate2.id, radioRate3.id, radioRate4.id, radioRate1Copy.id, radioRate2Copy.id, radioRate3Copy.id, radioRate4Copy.id -> calculateConversion()
            else -> Unit
        }
    }

    /**
     * Rates are loaded before the panel is shown so that the radios carry symbols. Unchecking
     * leaves textCurrencyResult as it is, but Use ignores it while the box is unchecked.
     */
    private fun toggleConversionPanel() {
        if (checkBoxCurrency.isChecked) {
            loadRates()
            layoutConversion.visibility = View.VISIBLE
        } else {
            layoutConversion.visibility = View.GONE
        }
    }

    /**
     * Loads the rate list once per instance and reveals one radio pair for each of the first four
     * currencies; rates beyond four get no radio.
     */
    private fun loadRates() {
        if (rates == null) {
            rates = Currency(requireContext()).loadAll()
        }
        val list = rates ?: return
        if (list.size > 0) {
            radioRate1Copy.visibility = View.VISIBLE
            radioRate1Copy.text = (list[0].symbol)
            radioRate1.visibility = View.VISIBLE
            radioRate1.text = (list[0].symbol)
        }
        if (list.size > 1) {
            radioRate2Copy.visibility = View.VISIBLE
            radioRate2Copy.text = (list[1].symbol)
            radioRate2.visibility = View.VISIBLE
            radioRate2.text = (list[1].symbol)
        }
        if (list.size > 2) {
            radioRate3Copy.visibility = View.VISIBLE
            radioRate3Copy.text = (list[2].symbol)
            radioRate3.visibility = View.VISIBLE
            radioRate3.text = (list[2].symbol)
        }
        if (list.size > 3) {
            radioRate4Copy.visibility = View.VISIBLE
            radioRate4Copy.text = (list[3].symbol)
            radioRate4.visibility = View.VISIBLE
            radioRate4.text = (list[3].symbol)
        }
    }

    /**
     * Either radio of a pair maps to the same list index. An empty selection (checked id -1) or an
     * unknown id yields -1, which calculateConversion treats as no currency.
     */
    private fun indexOfRadio(checkedId: Int): Int {
        return when {
            checkedId == radioRate1.id || checkedId == radioRate1Copy.id -> 0
            checkedId == radioRate2.id || checkedId == radioRate2Copy.id -> 1
            checkedId == radioRate3.id || checkedId == radioRate3Copy.id -> 2
            checkedId == radioRate4.id || checkedId == radioRate4Copy.id -> 3
            else -> -1
        }
    }
}
