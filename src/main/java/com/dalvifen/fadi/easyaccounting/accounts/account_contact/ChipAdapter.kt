/*
 * Turns a list of strings into a row of tappable chips, each built from the item_chip layout, and
 * reports the tapped string through onChipClick without keeping any selection.
 */
package com.dalvifen.fadi.easyaccounting.accounts.account_contact

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R

class ChipAdapter(
    private val items: List<String>,
    private val onChipClick: (String) -> Unit
) : RecyclerView.Adapter<ChipAdapter.ChipViewHolder>() {

    inner class ChipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val chipText: TextView = itemView.findViewById(R.id.chipText)

        fun bind(item: String) {
            chipText.text = item
            // The listener is set again on every bind because holders are reused, so a tap always
            // reports the item the chip currently shows.
            chipText.setOnClickListener {
                onChipClick(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_chip, parent, false)
        return ChipViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChipViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
