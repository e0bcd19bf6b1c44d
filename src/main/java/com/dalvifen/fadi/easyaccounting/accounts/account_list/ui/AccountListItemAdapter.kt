/*
 * Shows a list of accounts in a RecyclerView, each row with a name, a city/town subtitle and
 * action buttons. Each ViewHolder gets its own RowClickListener when it is created, and that
 * listener is registered on all of the row's clickable views. onBindViewHolder then gives the
 * listener the current position and item, so a click reaches the matching constructor callback for
 * whatever row the holder shows now. Until the first bind, the listener has no item and ignores
 * clicks.
 */
package com.dalvifen.fadi.easyaccounting.accounts.account_list.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.accounts.list.AccountListItem
import com.dalvifen.fadi.easyaccounting.R
import kotlin.LazyThreadSafetyMode

class AccountListItemAdapter(
    var items: List<AccountListItem>,
    private val options: AccountListConfig,
    val onCallClicked: (position:Int, item: AccountListItem) -> Unit,
    val onWhatsappClicked: (position:Int, item: AccountListItem) -> Unit,
    val onShowInMapClicked: (position:Int, item: AccountListItem) -> Unit,
    val onGetNotesClicked: (position:Int, item: AccountListItem) -> Unit,
    val onSelect: (position:Int, item: AccountListItem) -> Unit
) :
    RecyclerView.Adapter<AccountListItemAdapter.ViewHolder>() {

    /**
     * One instance per ViewHolder, shared by all six clickable views. It holds the row data from
     * the latest bind.
     */
    inner class RowClickListener : View.OnClickListener {
        private var item: AccountListItem? = null
        private var position: Int = 0

        fun update(position: Int, item: AccountListItem) {
            this.item = item
            this.position = position
        }

        override fun onClick(v: View?) {
            // A click that arrives before the first update() finds item null and does nothing.
            item?.let { item ->
                val adapter = this@AccountListItemAdapter

                // The clicked view's id picks the callback. Ids not listed here, or a null view,
                // fall through with no action.
                when (v?.id) {
                    R.id.callButton -> adapter.onCallClicked(position, item)
                    R.id.whatsappButton -> adapter.onWhatsappClicked(position, item)
                    R.id.mapButton -> adapter.onShowInMapClicked(position, item)
                    R.id.select_area -> adapter.onSelect(position, item)
                    // clicks on the container are consumed without any action
                    R.id.container -> {
                    }

                    R.id.notesButton -> adapter.onGetNotesClicked(position, item)
                }
            }
        }
    }

    inner class ViewHolder(itemView: View, val listener: RowClickListener) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Each view is looked up on first access with no locking. The init block touches every
         * clickable view, so those lookups happen when the holder is built.
         */
        val container: LinearLayout by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.container) }

        val callButton: ImageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.callButton) }
        val notesButton: ImageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.notesButton) }

        val mapButton: ImageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.mapButton) }
        val whatsappButton: ImageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.whatsappButton) }

        val selectArea: FrameLayout by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.select_area) }

        private val header: View by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.title_container) }
        val titleView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.name) }
        val subtitleView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.subtitle) }

        /**
         * The same listener goes on every view, which is why onClick tells them apart by id.
         */
        init {

            whatsappButton.setOnClickListener(listener)
            callButton.setOnClickListener(listener)
            mapButton.setOnClickListener(listener)
            selectArea.setOnClickListener(listener)

            container.setOnClickListener(listener)
            notesButton.setOnClickListener(listener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.account_list_row, parent, false)

        return ViewHolder(view, RowClickListener())
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // If position is out of range, binding is skipped and the holder keeps its previous
        // content.
        if (position < items.size) {

            val item = items[position]
            val view = holder.itemView
            // Recycled holders get the new row here, so later clicks report this position and
            // item.
            holder.listener.update(position, item)

            holder.titleView.text = item.name

            // Missing parts become empty strings. For example, city "A" with a null town gives " A
            // ".
            holder.subtitleView.text =
                " ${item.contact?.city ?: ""}   ${item.contact?.town ?: ""} "


            // The subtitle is hidden only when both city and town are null or empty. Otherwise the
            // padded text is shown.
            if (item.contact?.city.isNullOrEmpty() && item.contact?.town.isNullOrEmpty()) {
                holder.subtitleView.visibility = View.GONE
            } else {
                holder.subtitleView.visibility = View.VISIBLE
            }


            // The container view is shown or removed for every row according to
            // options.showActions.
            holder.container.visibility = if (options.showActions) View.VISIBLE else View.GONE

        }
    }
}
