/*
 * Shows a dialog with a message and one edit field, then hands the entered value to a callback.
 * The ValueType given at construction picks both the keyboard input type and how OK converts the
 * text: through PV helpers for INT and DOUBLE, or unchanged for STRING. Cancel only dismisses,
 * while OK calls the callback and then dismisses.
 */
package com.dalvifen.fadi.easyaccounting.utilities.dialoggetvaule

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import kotlin.LazyThreadSafetyMode

/**
 * Arguments are held only in fields, so an instance rebuilt by the system lacks them; the default
 * callback ignores any value it gets.
 */
class DialogGetValue(
    private val type: ValueType = ValueType.STRING,
    private val msg: String = "",
    private val dataInterface: ObjectCallback = ObjectCallback { }
) : WidthRatioDialog() {
    companion object {
        fun create(type: ValueType, msg:String,dataInterface: ObjectCallback): DialogGetValue {
            return DialogGetValue(type,msg, dataInterface)
        }
    }

    // Each lookup runs once on first read and is then cached; requireView throws before the view
    // exists, so these are read only from setupView and submit, after onCreateView.
    val tvOk by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.confirmButton) }
    val tvCancel by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.cancelButton) }
    val editText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.editText) }
    val message by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.message) }

    private fun setupView(){
        this.message.text = msg
        // The when covers every ValueType, so adding a value forces a new branch here and in
        // submit.
        this.editText.inputType = when(type){
            ValueType.DOUBLE -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            ValueType.INT -> InputType.TYPE_CLASS_NUMBER
            ValueType.STRING -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
        }

        tvCancel.setOnClickListener {
            onCancelClick(this,it)
        }

        tvOk.setOnClickListener {
            onOkClick(this,it)
        }
    }

    private fun onCancelClick(dialogGetValue: DialogGetValue, view: View?){
        dialogGetValue.dismiss()
    }

    private fun onOkClick(dialogGetValue: DialogGetValue, view: View?){
        dialogGetValue.submit()
    }

    private  fun submit(){
        // The callback's argument type follows type, so the receiver must expect what it asked
        // for; for example, DOUBLE sends the text through PV.parseDoubleSafe.
        dataInterface.get(when(type){
            ValueType.DOUBLE -> PV.parseDoubleSafe(editText.text.toString())
            ValueType.INT -> PV.parseIntSafe(editText.text.toString())
            ValueType.STRING -> editText.text.toString()
        })

       // Dismissal happens only after the callback returns, so if get throws, the dialog stays
       // open.
       this.dismiss()
    }


    override fun onCreateView(i: LayoutInflater, p: ViewGroup?, b: Bundle?): View? {
        val view = i.inflate(R.layout.dialog_get_value, p)

        // dialog is null when the fragment is not shown as a dialog, and these settings are then
        // skipped.
        dialog?.apply {
            setTitle("")
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its callback, so it closes.
        if (savedInstanceState != null) return dismiss()
        setupView()
    }
}
