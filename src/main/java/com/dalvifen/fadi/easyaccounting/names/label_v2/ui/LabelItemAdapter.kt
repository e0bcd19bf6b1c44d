/*
 * Shows a list of LabelItem rows, each with a localized title, an editable value and a confirm
 * action, and reports confirmed edits to the owner through onEdit. Every ViewHolder gets its own
 * ItemEditListener, which bind() points at the current row's position and item. Pressing the
 * action copies the item with the typed text and marks the row done, and any later text change
 * clears that mark. updateItems swaps the data and the language and redraws every row.
 */
package com.dalvifen.fadi.easyaccounting.names.label_v2.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language
import labels.LabelItem
import app.labels.LocalizedStrings

/**
 * onEdit receives the row position and a copy of the row's item; the adapter does not write that
 * copy back into items, so the new value survives a rebind only if the caller passes a fresh list
 * to updateItems.
 */
class LabelItemAdapter(
    private var language: Language,
    private var items: List<LabelItem>,
    val onEdit: (position: Int, updatedItem: LabelItem) -> Unit
) : RecyclerView.Adapter<LabelItemAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_label_row, parent, false)
        // One listener per holder, never shared, because it keeps a reference to its holder and to
        // the last bound position and item.
        val clickListener=ItemEditListener()
        return ViewHolder(view,clickListener )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(itemView: View, onCLick: ItemEditListener) : RecyclerView.ViewHolder(itemView) {
        /**
         * lazy with NONE finds each view on first access without locking; the init block touches
         * actionView and editText, so those two are found as soon as the holder is built.
         */
        val titleView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.label_title) }
        val subtitleView  by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.label_subtitle) }
        val actionView  by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.label_action) }
        val editText  by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<EditText>(R.id.editText_number) }
        val doneIcon  by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<ImageView>(R.id.done_icon) }
        val listener: ItemEditListener = onCLick

        init {
            // Must run before any click or text change, since both onClick and resetState read the
            // listener's lateinit holder.
            listener.holder = this
            actionView.setOnClickListener(listener)

            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                // Fires on every change, including the setText in bindItem, so a recycled row that
                // showed the done icon returns to the plain look when it is bound to new data.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    listener.resetState()
                 }
                override fun afterTextChanged(s: Editable?) {}
            })
        }
    }
    inner class ItemEditListener : View.OnClickListener {
        /**
         * position and item hold the values from the last bind; item stays null until the first
         * bind, and onClick does nothing while it is null.
         */
        private var position: Int = 0
        private var item: LabelItem? = null
        lateinit var holder: ViewHolder

        override fun onClick(v: View?) {
            item?.let { currentItem ->
                if (v?.id == R.id.label_action) {
                    // Example: the user types 15 in row 2, so onEdit gets position 2 and the bound
                    // item copied with displayValue "15".
                    val newValue = holder.editText.text.toString()
                    onEdit(position, currentItem.copy(displayValue = newValue))
                    // The visible done icon and green action text mark the row as confirmed until
                    // the next text change.
                    holder.doneIcon.visibility = View.VISIBLE
                    holder.actionView.setTextColor(
                        ContextCompat.getColor(holder.itemView.context, R.color.green)
                    )
                }
            }
        }

        /**
         * Hides the done icon with INVISIBLE, so the row keeps its layout space, and restores the
         * primary action color.
         */
        fun resetState() {
            holder.doneIcon.visibility = View.INVISIBLE
            holder.actionView.setTextColor(
                ContextCompat.getColor(holder.itemView.context, R.color.primaryColor)
            )
        }


        fun bind(pos: Int, itemData: LabelItem) {
            position = pos
            item = itemData
        }
    }

    fun updateItems(loadItemFromDb: List<LabelItem>, selectedPrintingLanguage: Language) {
        items = loadItemFromDb
        language = selectedPrintingLanguage
        // Notifies without diffing, so every visible row is rebound, and the setText in bindItem
        // clears any done marks through the text watcher.
        notifyDataSetChanged()
    }

    private fun bindItem(holder: ViewHolder, position: Int) {
        // A position past the current list leaves the row showing whatever it was last bound to.
        if (position >= items.size) return
        val item = items[position]
        val view = holder.itemView

        // Points the listener at this row first, so a click after this bind edits this item at
        // this position.
        holder.listener.bind(position, item)

        // The title and the fixed texts are looked up through LocalizedStrings with the selected
        // language's code rather than read straight from the context.
        holder.titleView.text = LocalizedStrings.getLocalizedString(item.intRes, view.context, language.code)
        holder.editText.setText(item.displayValue)
        holder.subtitleView.text = LocalizedStrings.getLocalizedString(R.string.change_value, view.context, language.code)
        holder.actionView.text = LocalizedStrings.getLocalizedString(R.string.confirm_edit, view.context, language.code)
        holder.editText.hint = LocalizedStrings.getLocalizedString(R.string.enter_number, view.context, language.code)
    }

}
