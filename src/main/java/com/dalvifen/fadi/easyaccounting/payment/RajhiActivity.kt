/*
 * Shows a payment screen with a message, copyable IBAN and serial values read from preferences, a
 * price image loaded with Picasso, and a control that sends a WhatsApp message to an agent.
 * onCreate sets the layout before any lazy view is touched. It reads the preference strings once
 * and binds click listeners that pass the activity to private companion helpers. Each copy helper
 * puts the text on the clipboard and shows a toast. onCreate ends by calling PaymentRouter.launch.
 */
package com.dalvifen.fadi.easyaccounting.payment

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.squareup.picasso.Picasso
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R

class RajhiActivity : AppCompatActivity() {


    /**
     * Each view is looked up on first access without thread locking, so it must be read on the
     * main thread after setContentView; a missing id throws.
     */
    val ibanView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.iban)
            ?: throw IllegalArgumentException("View with id ${R.id.iban} not found")
    }
    val contactAgentView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.contact_agent)
            ?: throw IllegalArgumentException("View with id ${R.id.contact_agent} not found")
    }
    val snView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.sn)
            ?: throw IllegalArgumentException("View with id ${R.id.sn} not found")
    }
    val messageView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.message)
            ?: throw IllegalArgumentException("View with id ${R.id.message} not found")
    }

    val priceImageView: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(R.id.priceImageView)
            ?: throw IllegalArgumentException("View with id ${R.id.priceImageView} not found")
    }


    private fun copyToClipboard(text: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Copied Text", text)
        clipboard.setPrimaryClip(clip)
        // The toast repeats the copied text above a fixed notice.
        Toast.makeText(this, "$text\nتم نسخ إلى الحافظة", Toast.LENGTH_LONG)
            .show() // Show a Toast to indicate that the text is copied
    }

    companion object {
        /**
         * These helpers take the activity explicitly because companion functions have no instance
         * of their own.
         */
        private fun copyIban(activity: RajhiActivity, iban: String, it: View?) {
            activity.copyToClipboard(iban)
        }

        private fun copySn(activity: RajhiActivity, sn: String, it: View?) {
            activity.copyToClipboard(sn)
        }

        private fun contactAgent(activity: RajhiActivity, it: View?) {
            // Falls back to a built-in number when no agent phone is stored.
            val agentNumber = PM.getStringWithDefault(
                PM.names.AgentPhone,
                activity,
                "15555550100"
            )
            agentNumber?.let {
                val msg = activity.getString(R.string.i_hope_that_this_message_finds_you_well)
                val phoneNumber = it
                // The greeting resource is passed through refresh.buildShareText and sent to the
                // agent number.
                PV.sendWhatsappMessage(
                    refresh.buildShareText(msg, activity),
                    phoneNumber,
                    activity
                )
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before any lazy view property is read; otherwise findViewById returns null
        // and the lazy block throws.
        setContentView(R.layout.fragment_rajhi)

        messageView.text = PM.getStringWithDefault(
            PM.names.subscribe_rajhi,
            this,
            "يرجى التواصل مع الوكيل"
        )

        // These values are read once and captured by the listeners, so a later preference change
        // shows up only after the activity is recreated. An empty default means a tap copies empty
        // text.
        val iban = PM.getStringWithDefault(
            PM.names.subscribe_rajhi_iban,
            this,
            ""
        )
        val sn = PM.getStringWithDefault(
            PM.names.subscribe_rajhi_sn,
            this,
            ""
        )

        ibanView.setOnClickListener { copyIban(this, iban, it) }
        snView.setOnClickListener { copySn(this, sn, it) }
        contactAgentView.setOnClickListener { contactAgent(this, it) }

        // RGB_565 decodes without alpha, using two bytes per pixel.
        Picasso.get().load("http://payments.example/images/sa_price.png")
            .config(Bitmap.Config.RGB_565)
            .into(priceImageView)
        PaymentRouter.launch("السعودية", ConnectType.Rajhi)
    }


}
