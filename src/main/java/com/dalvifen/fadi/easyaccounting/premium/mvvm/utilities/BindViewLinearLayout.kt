/*
 * Finds a view by id inside the layout on each call and returns null when no child has that id.
 */
package com.dalvifen.fadi.easyaccounting.premium.mvvm.utilities

import android.view.View
import android.widget.LinearLayout

class BindViewLinearLayout(
    private val layout: LinearLayout,
    private val resId: Int
) : () -> View? {
    override fun invoke(): View? {
        return layout.findViewById(resId)
    }
}
