/*
 * Support screen that opens external pages with ACTION_VIEW intents. The Telegram button and the
 * link text both lead to the same Telegram address, while the Play icon opens the Telegram app's
 * Play Store page. Each view is resolved lazily after setContentView.
 */
package com.dalvifen.fadi.easyaccounting.suggests.ui.main.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dalvifen.fadi.easyaccounting.R
import kotlin.LazyThreadSafetyMode

class SupportActivity : AppCompatActivity() {

    val telegramButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.telegram_btn)
            ?: throw IllegalArgumentException("View with id ${R.id.telegram_btn} not found")
    }
    val playStoreIcon: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(R.id.play_icon)
            ?: throw IllegalArgumentException("View with id ${R.id.play_icon} not found")
    }
        /**
         * A second way into openTelegram, so tapping the link text behaves like the button.
         */
        val telegramLinkView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.view7)
            ?: throw IllegalArgumentException("View with id ${R.id.view7} not found")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)

        telegramButton.setOnClickListener { openTelegram() }
        telegramLinkView.setOnClickListener { openTelegram() }
        playStoreIcon.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=org.telegram.messenger")
                )
            )
        }
    }

    /**
     * Shared by both Telegram views. The system picks whichever installed app handles the link,
     * for example the Telegram app or a browser.
     */
    private fun openTelegram() {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://t.me/example_support")
            )
        )
    }
}
