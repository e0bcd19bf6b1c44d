/*
 * Shows a list of material groups as tabs and keeps one of them highlighted. The selection is a
 * single index held in the adapter. A tap moves that index, redraws the two affected rows and then
 * passes the tapped group to onSelected. Binding reads the index to choose between two background
 * drawables.
 */
package com.dalvifen.fadi.easyaccounting.pos

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R
import model.MaterialGroup
import kotlin.LazyThreadSafetyMode

class PosParentAdapter(
    private val mainList: List<MaterialGroup>,
    private val onSelected: (MaterialGroup) -> Unit
) : RecyclerView.Adapter<PosParentAdapter.ViewHolder>() {

    /**
     * Starts at 0, so the first group is highlighted before any tap.
     */
    private var selectedPosition = 0

    private fun selectPosition(pos: Int) {
        val oldPos = selectedPosition
        if (oldPos != pos) {
            selectedPosition = pos
            // Both rows are redrawn so the old one loses its highlight and the new one gains it;
            // tapping the row that is already selected changes nothing.
            notifyItemChanged(oldPos)
            notifyItemChanged(selectedPosition)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.texttab) }

        init {
            itemView.setOnClickListener { view ->
                selectPosition(adapterPosition)
                onSelected(mainList[adapterPosition])
            }
        }

        fun bind(parent: MaterialGroup, isSelected: Boolean) {
            textView.text = parent.name
            textView.background = if (isSelected) AppCompatResources.getDrawable(itemView.context, R.drawable.my_style6) else AppCompatResources.getDrawable(itemView.context, R.drawable.my_style4)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mainList[position], position == selectedPosition)
    }

    override fun getItemCount(): Int {
        return mainList.size
    }
}
