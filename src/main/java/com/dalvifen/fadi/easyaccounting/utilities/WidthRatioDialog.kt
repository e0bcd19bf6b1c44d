/*
 * Base dialog fragment that, on every start, sets its window width to widthRatio of the screen
 * width and its height to wrap content.
 */
package com.dalvifen.fadi.easyaccounting.utilities

import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

abstract class WidthRatioDialog(private val widthRatio:Double = 0.99) :
    DialogFragment() {
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val width = (resources.displayMetrics.widthPixels * widthRatio).toInt()
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
