/*
 * Finds a view by id in the dialog fragment's root on each call; requireView throws before the
 * view exists.
 */
package com.dalvifen.fadi.easyaccounting.premium.mvvm.utilities

import android.view.View
import androidx.fragment.app.DialogFragment

class BindViewDialogFragment(
    private val fragment: DialogFragment,
    private val resId: Int
) : () -> View {
    override fun invoke(): View {
        return fragment.requireView().findViewById(resId)
    }
}
