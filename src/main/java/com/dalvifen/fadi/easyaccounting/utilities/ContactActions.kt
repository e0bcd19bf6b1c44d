/*
 * Builds view and dial intents from a phone number or the constructor's text and starts them on
 * the held context: the dialer, the text opened as a URI, or a WhatsApp send link.
 */
package com.dalvifen.fadi.easyaccounting.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri

class ContactActions(private val context: Context, private val text: String, private val countryCode: String = "",) {
    fun dialNumber(number:String){
        val u = Uri.parse("tel:$number")
        // ACTION_DIAL only fills in the dialer, and the user still places the call.
        val i = Intent(Intent.ACTION_DIAL, u)
        context.startActivity(i)
    }

    fun openLink(){
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(text))
        context.startActivity(i)
    }

    /**
     * Text is percent-encoded. A '+' is prepended to number, so pass digits
     * without it.
     */
    fun openWhatsApp(number:String){
        val i = Uri.parse("https://api.whatsapp.com/send?phone=+$number&text=${Uri.encode(text)}")
        val intent = Intent(Intent.ACTION_VIEW, i)
        context.startActivity(intent)
    }
}
