/*
 * Shows a dialog with a message and a price on separate lines, and copies that same text to the
 * clipboard when the copy control is tapped, then closes. create stores both strings in companion
 * fields that onViewCreated reads, so the latest create call decides the text of any instance
 * shown afterwards. The cancel behaviour is left at its default.
 */
package com.dalvifen.fadi.easyaccounting.payment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import kotlin.LazyThreadSafetyMode

class DialogShowWestren: WidthRatioDialog() {
    val messageView: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.main_text) }
    val copyButton: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.btn_copy) }
    /**
     * Replaces the primary clip with plain text labelled "Copied Text", then shows a long toast.
     * requireActivity() throws if the dialog is no longer attached.
     */
    private fun copyToClipboard(text: String) {
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Copied Text", text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(requireActivity(), "تم نسخ إلى الحافظة", Toast.LENGTH_LONG).show()
    }


    /**
     * The companion is named, so Java callers reach it as
     * DialogShowWestren.ShowWestrenFactory.create(...).
     */
    companion object ShowWestrenFactory{
        // Shared state handed to the dialog built by create()
        private var message=""
        private var price=""
        fun create(msg: String,price: String): DialogShowWestren {
            val westren = DialogShowWestren()
            message = msg
            this.price = price
            return westren
        }
    }


    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view=inflater.inflate(R.layout.dialog_show_westren, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // For example, message "Pay to account" and price "50" give "Pay to account\n50". One
        // string is both displayed and copied, so the two always match.
        val content="$message\n$price"
        messageView.text=(content)
        copyButton.setOnClickListener {
            copyToClipboard(content)
            dismiss()
        }
    }


}
