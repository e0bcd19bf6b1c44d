/*
 * Shows each Language as a clickable card with its name and a flag image loaded by Glide, and
 * reports taps through onSelect with the row position and language. Each view holder owns one
 * ItemClickListener, made in onCreateViewHolder. onBindViewHolder rebinds that listener to the
 * current row, so a recycled card reports the row it now shows rather than the row it was first
 * built for.
 */
package com.dalvifen.fadi.easyaccounting.pdfhelper.print_language

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R

class PrintingLanguageAdapter(
    private var items: List<Language>,
    val onSelect: (Int, Language) -> Unit
) : RecyclerView.Adapter<PrintingLanguageAdapter.ViewHolder>() {


    inner class ViewHolder(itemView: View, val onCLick: ItemClickListener) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Lazy lookups without synchronization run on first access, so they must only be read from
         * the main thread.
         */
        val flagImage: ImageView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.flagImage)
        }
        val card: CardView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.card)
        }
        val nameText: TextView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.nameText)
        }

        /**
         * Reading card here forces its lookup when the holder is constructed.
         */
        init {
            card.setOnClickListener(onCLick)
        }
    }

    inner class ItemClickListener : View.OnClickListener {
        /**
         * Stays null until the first bind, and a click before that is ignored.
         */
        private var item: Language? = null
        fun bind(position: Int, item: Language) {
            this.item = item
            this.position = position
        }

        private var position: Int = 0
        override fun onClick(v: View?) {
            // Handle the item click here
            val item = item ?: return
            // Only clicks on the card view itself are forwarded.
            if (v?.id == R.id.card) {
                onSelect(position, item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.items_printing_language, parent, false)
        val listener = ItemClickListener()
        return ViewHolder(view, listener)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position < items.size) {

            val currentItem = items[position]
            val itemView = holder.itemView
            holder.onCLick.bind(position, currentItem)

            holder.nameText.text = currentItem.name
            // nameResId holds a drawable id, so Glide loads it as the flag image.
            com.bumptech.glide.Glide.with(itemView.context)
                .load(currentItem.nameResId)
                .into(holder.flagImage)


        }

    }

}
