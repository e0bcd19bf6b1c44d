/*
 * Shows a list of MatListItem rows in a RecyclerView, each with name, parent name, quantity, an
 * amount and an optional thumbnail. onCreateViewHolder inflates a row and gives its ViewHolder a
 * new RowClickListener, which the holder attaches to three tappable layouts. onBindViewHolder
 * hands off to bindItem, which fills texts and colours, applies the visibility flags from options
 * and loads the thumbnail through Glide. Each bind also stores the row's position and item in that
 * listener, so a later tap is routed to onShowTracking, onShowNote or onSelect. The adapter itself
 * never calls notify methods after items is reassigned.
 */
package com.dalvifen.fadi.easyaccounting.mats.mat_list.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.matlist.MatListItem
import com.bumptech.glide.Glide
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R

class MatListItemAdapter(
    var items: List<MatListItem>,
    private val options: MatListItemFragmentOption,
    val onShowTracking: (position: Int, item: MatListItem) -> Unit,
    val onShowNote: (position: Int, item: MatListItem) -> Unit,
    val onSelect: (position: Int, item: MatListItem) -> Unit
) : RecyclerView.Adapter<MatListItemAdapter.ViewHolder>() {

    /**
     * While false, the thumbnail branch in bindItem is skipped and item.image is loaded instead.
     */
    private var showImages = false

    /**
     * The amount text comes from quantityAboveLowLimit: null shows "-" in green, 0.0 or below
     * shows the note string in red, and for example 3.5 shows PV.formatAmount(3.5) in green. The
     * price text is set in bindItem; only its colour is set here, red when quantity is 0.0 or
     * less.
     */
    private fun bindAmount(itemView: android.view.View, item: MatListItem, holder: MatListItemAdapter.ViewHolder) {
        holder.amountView.text = item.quantityAboveLowLimit?.let {
            (if (it <= 0.0) itemView.context.getString(R.string.note) else PV.formatAmount(it)) ?: "-"
        } ?: "-"
        holder.amountView.setTextColor(
            item.quantityAboveLowLimit?.let {
                if (it <= 0.0) ContextCompat.getColor(
                    itemView.context,
                    R.color.red_2
                )
                else ContextCompat.getColor(itemView.context, R.color.green__1)
            } ?: ContextCompat.getColor(itemView.context, R.color.green__1)
        )

        holder.priceView.apply {
            setTextColor(
                if (item.quantity <= 0.0) ContextCompat.getColor(
                    itemView.context,
                    R.color.red_2
                ) else ContextCompat.getColor(
                    itemView.context,
                    R.color.green__1
                )
            )
        }
    }

    private fun bindItem(holder: ViewHolder, position: Int) {
        // A position at or past items.size leaves the holder untouched, so it keeps whatever it
        // showed before.
        if (position < items.size) {
            val item = items[position]

            val itemView = holder.itemView

            // Holders are recycled, so the listener must be rebound on every bind or a tap would
            // report an earlier row.
            holder.clickListener.bind(position, item)

            holder.nameView.text = item.displayName
            holder.codeView.text = item.parentName
            holder.codeView.visibility = android.view.View.VISIBLE
            holder.priceView.text = PV.formatAmount(item.quantity)

            bindAmount(itemView, item, holder)


            // The actions row and its divider are shown or hidden together by options.showActions.
            holder.actionsLayout.visibility =
                if (options.showActions) android.view.View.VISIBLE else android.view.View.GONE
            holder.divider.visibility =
                if (options.showActions) android.view.View.VISIBLE else android.view.View.GONE
            holder.infoLayout.visibility =
                if (options.showInfo) android.view.View.VISIBLE else android.view.View.GONE
            holder.thumbnail.visibility =
                if (options.showThumb) android.view.View.VISIBLE else android.view.View.GONE
            if (options.showThumb) {
                // Items with neither an image nor a thumbnail show the fallback image
                if (item.image == null && (item.thumbnail == null || item.thumbnail.isNullOrEmpty())) {
                    Glide.with(itemView.context)
                        .load(item.imageWhenNotSet)
                        .error(R.drawable.baseline_photo_library_24)
                        .placeholder(R.drawable.ic_launcher_foreground)
                        .into(holder.thumbnail)
                } else if (showImages && item.thumbnail !== null) {
                    Glide.with(itemView.context)
                        .load(item.thumbnail)
                        .error(R.drawable.ic_launcher_foreground)
                        .placeholder(R.drawable.ic_launcher_foreground)
                        .centerCrop()
                        .into(holder.thumbnail)
                } else {
                    Glide.with(itemView.context)
                        .load(item.image)
                        .error(R.drawable.ic_launcher_foreground)
                        .placeholder(R.drawable.ic_launcher_foreground)
                        .centerCrop()
                        .into(holder.thumbnail)
                }
            }
        }
    }

    /**
     * Each ViewHolder owns one instance, so its stored item and position change on every bind.
     */
    inner class RowClickListener : android.view.View.OnClickListener {
        private var item: MatListItem? = null
        private var position: Int = 0

        fun bind(position: Int, item: MatListItem) {
            this.item = item
            this.position = position
        }


        /**
         * Taps before the first bind find item null and are ignored, as are views with any other
         * id.
         */
        override fun onClick(v: android.view.View?) {
            if (item != null) {
                when (v?.id) {
                    R.id.tracking_layout -> onShowTracking(this.position, this.item!!)
                    R.id.note_layout -> onShowNote(this.position, this.item!!)
                    R.id.select_layout -> onSelect(this.position, this.item!!)
                }
            }
        }
    }


    /**
     * The view lookups are lazy with no locking, since they are only read on the thread that
     * binds.
     */
    inner class ViewHolder(
        itemView: android.view.View,
        val clickListener: RowClickListener
    ) : RecyclerView.ViewHolder(itemView) {

        val actionsLayout: LinearLayout by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.actions_layout)
        }
        val trackingLayout: LinearLayout by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.tracking_layout)
        }
        val noteLayout: LinearLayout by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.note_layout) }

        val thumbnail: android.widget.ImageView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.thumbnail)
        }
        val infoLayout: ConstraintLayout by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.info_layout)
        }
        val selectLayout: android.widget.FrameLayout by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.select_layout)
        }
        val divider: View by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.divider)
        }

        val amountView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.amount_tv) }

        val nameView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.name_tv) }
        val codeView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.code_tv) }
        val priceView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.price_tv) }

        /**
         * Reading the three layouts here forces their lookup when the holder is built, so clicks
         * work before any bind.
         */
        init {
            trackingLayout.setOnClickListener(clickListener)
            noteLayout.setOnClickListener(clickListener)
            selectLayout.setOnClickListener(clickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_item_mat_list, parent, false)
        val clickListener = RowClickListener()
        return ViewHolder(view, clickListener)
    }

    override fun onBindViewHolder(holder: MatListItemAdapter.ViewHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * This is read from the current items, so reassigning the list changes the count straight
     * away.
     */
    override fun getItemCount() = items.size
}
