/*
 * Finds a view by id in the activity on each call and throws IllegalArgumentException when the
 * layout lacks that id.
 */
package com.dalvifen.fadi.easyaccounting.premium.mvvm.utilities

import android.view.View
import androidx.appcompat.app.AppCompatActivity

class BindViewActivity(
    private val activity: AppCompatActivity,
    private val resId: Int
) : () -> View {
    override fun invoke(): View =
        activity.findViewById<View>(resId) ?: throw IllegalArgumentException("View with id $resId not found")
}
