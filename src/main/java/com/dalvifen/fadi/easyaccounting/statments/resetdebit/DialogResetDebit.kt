/*
 * Shows a dialog with two choices for resetting a debit, with or without a discount. Tapping
 * either button passes the matching ResetDebitType to the listener given at construction, then
 * closes the dialog. Both buttons are looked up lazily from the inflated layout, so they can only
 * be read once onCreateView has returned a view.
 */
package com.dalvifen.fadi.easyaccounting.statments.resetdebit

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import kotlin.LazyThreadSafetyMode

/**
 * The default listener does nothing, so a dialog built without one simply closes when a button is
 * tapped.
 */
class DialogResetDebit(private val resetDebitInterface: ResetDebitListener = ResetDebitListener { }) : WidthRatioDialog() {

    // Has no locking, and the first read must come after the view exists, since requireView throws
    // before then.
    val withDiscountButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById(R.id.with_discount_button)
    }
    val withoutDiscountButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById(R.id.without_discount_button)
    }

    companion object {
        fun newInstance(resetDebitInterface: ResetDebitListener): DialogResetDebit {
            return DialogResetDebit(resetDebitInterface)
        }
    }



    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.dialog_reset_debit,
                container, false)

        val dialog: Dialog? = dialog
        if (null != dialog) {
            dialog.setTitle("")

        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its callback, so it closes.
        if (savedInstanceState != null) return dismiss()

        // Each handler calls the listener first and dismisses second, so the choice is reported
        // before the dialog closes.
        withoutDiscountButton.setOnClickListener {
            resetDebitInterface.onResetDebit(ResetDebitType.WITHOUT_DISCOUNT)
            dismiss()
        }

        withDiscountButton.setOnClickListener {
            resetDebitInterface.onResetDebit(ResetDebitType.WITH_DISCOUNT)
            dismiss()
        }

    }
}
