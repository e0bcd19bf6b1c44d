/*
 * Finds a view by id inside the holder's item view, repeating the lookup on every call.
 */
package com.dalvifen.fadi.easyaccounting.premium.mvvm.utilities

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BindViewHolder(
    private val holder: RecyclerView.ViewHolder,
    private val resId: Int
) : () -> View {
    override fun invoke(): View {
        return holder.itemView.findViewById(resId)
    }
}
