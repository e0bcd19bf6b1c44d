/*
 * Shows a dialog that cannot be cancelled, with a message, a yes control and a later control, and
 * reports the tapped choice to a listener before closing. newInstance stores the message and
 * listener in companion fields, and onViewCreated reads them once the view exists. So newInstance
 * must run before the dialog is shown, and a later call changes what the next shown instance
 * displays and notifies.
 */
package com.dalvifen.fadi.easyaccounting.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import kotlin.LazyThreadSafetyMode

class DialogAskToBuy : WidthRatioDialog() {

    /**
     * Looked up on first access through requireView(), so reading these before onCreateView has
     * returned a view throws.
     */
    val yesButton: ImageView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<ImageView>(R.id.lite_yes) }
    val laterButton: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.lite_later) }
    val messageView: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.message) }

    /**
     * Every instance reads this shared state, so the latest newInstance call sets the message and
     * listener for all of them.
     */
    companion object {
        /**
         * Exposes the companion as a static field, so Java code can call
         * DialogAskToBuy.factory.newInstance(...).
         */
        @JvmField val factory = this
        // Shared state handed to the dialog built by newInstance()
        private lateinit var askToInterface: PaymentResultListener
        private var message: String=""

        fun newInstance(msg: String, askTo: PaymentResultListener): DialogAskToBuy {
            val askToBuy = DialogAskToBuy()
            askToInterface = askTo
            message = msg
            return askToBuy
        }
    }




    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view= inflater.inflate(R.layout.dialog_ask_to_buy, container)
        dialog?.setTitle("")
        // Back press and outside touches cannot close it, so the user leaves through yes or later,
        // and each of these reports a result.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        messageView.text=(message)
        yesButton.setOnClickListener {
            // The listener is told before dismiss runs, while the dialog is still showing.
            askToInterface.onResult(ASKRESULT.YES)
            dismiss()
        }
        laterButton.setOnClickListener {
            askToInterface.onResult(ASKRESULT.LATER)
            dismiss()
        }
    }


}
