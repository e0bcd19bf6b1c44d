/*
 * Shows bill groups in a RecyclerView and opens the bill screen when part of a row is tapped. Each
 * group holds an optional incoming bell and an optional outgoing bell. Every view holder gets its
 * own three click listeners when it is created, and bindItem stores the row's position in them. On
 * a click, a listener reads the group at that position from filteredList, puts the bell id on an
 * Intent to BillMain, writes two TempStore entries and starts the activity. The filter swaps
 * filteredList, so clicks always resolve against the list currently shown.
 */
package com.dalvifen.fadi.easyaccounting.storeadjustment.adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.bells.BillMain
import listmodel.BellGroup
import model.Bell
import es.dmoral.toasty.Toasty
/**
 * Sets the host activity's window to keep the soft keyboard hidden at construction; the activity
 * itself is not kept as a property.
 */
class AdjustGroupAdapter(
    activity: Activity,
    mainList: ArrayList<BellGroup>
) : RecyclerView.Adapter<AdjustGroupAdapter.ViewHolder>(), Filterable {

    /**
     * This is the caller's list object itself, not a copy, so the caller's later changes to it
     * show through in the unfiltered view.
     */
    val originalList: ArrayList<BellGroup> = mainList
    var filteredList: ArrayList<BellGroup> = arrayListOf()

    init {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // filteredList starts as the same object as originalList, so until a filter runs,
        // getItemCount and the click listeners read the caller's list directly.
        filteredList = originalList
    }

    /**
     * Each holder keeps its own listener instances, so a click resolves through the position
     * written into them by bindItem.
     */
    inner class ViewHolder(
        itemView: View,
        val incomingListener: IncomingClickListener,
        val outgoingListener: OutgoingClickListener,
        val bothListener: BellClickListener
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * The lazy lookups run on first access; the init block below touches most of them as soon
         * as the holder is built.
         */
        val nameView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.item_name) }
        val summaryView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.item_sum) }
        val incomingAmountView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.incoming_amount) }
        val outgoingAmountView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.outgoing_amount) }

        // Individual clickable icons
        val incomingIcon: ImageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.incoming_icon) }
        val outgoingIcon: ImageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.outgoing_icon) }
        // Labels for incoming/outgoing
        val incomingLabel: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.incoming_label) }
        val outgoingLabel: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.outgoing_label) }
        // The whole row container, opens the group's single bill
        val rowContainer: LinearLayout by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.row_container) }
        val titleView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.title) }

        /**
         * The amount, icon and label for one direction share one listener, so tapping any of the
         * three opens the same bill.
         */
        init {
            // Attach listeners to the amounts
            incomingAmountView.setOnClickListener(incomingListener)
            outgoingAmountView.setOnClickListener(outgoingListener)

            // Same listeners on the icons
            incomingIcon.setOnClickListener(incomingListener)
            outgoingIcon.setOnClickListener(outgoingListener)
            // Same listeners on the labels
            incomingLabel.setOnClickListener(incomingListener)
            outgoingLabel.setOnClickListener(outgoingListener)
            // Row itself opens a bill via bothListener
            rowContainer.setOnClickListener(bothListener)

        }
    }

    /**
     * New listeners start at position 0 until bindItem sets their position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_adjustment_group, parent, false)

        return ViewHolder(
            v,
            IncomingClickListener(),
            OutgoingClickListener(),
            BellClickListener()
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder, position)
    }

    fun bindItem(holder: ViewHolder, position: Int) {
        // An out-of-range position returns early, leaving whatever the recycled holder showed
        // before.
        if (position >= filteredList.size) return
        val group = filteredList[position]

        // The positions written here come from holder.adapterPosition, and each listener later
        // uses that value as an index into filteredList.
        holder.incomingListener.setPosition(holder.adapterPosition)
        holder.outgoingListener.setPosition(holder.adapterPosition)
        holder.bothListener.setPosition(holder.adapterPosition)

        // Show or hide amounts based on availability in group
        val hasIncoming = group.bellIn != null
        val hasOutgoing = group.bellOut != null

        // Amount and icon visibility follow the presence of the matching bell, so a group with
        // only an incoming bell shows just the incoming side.
        holder.incomingAmountView.isVisible = hasIncoming
        holder.outgoingAmountView.isVisible = hasOutgoing
        holder.incomingIcon.isVisible = hasIncoming
        holder.outgoingIcon.isVisible = hasOutgoing

        // Only show labels when the group is an adjustment note
        val isAdjustmentNote = group.title == Bell.adjustmentNote
        // Adjustment-note groups show the note text as the name and hide the title. Their labels
        // end up visible only for the bells that exist, because the later two assignments override
        // the earlier ones.
        if (isAdjustmentNote) {
            holder.titleView.text=""
            holder.nameView.text=Bell.adjustmentNote
            holder.titleView.isVisible=false

            holder.outgoingLabel.isVisible = true
            holder.incomingLabel.isVisible = true
            holder.incomingLabel.isVisible = hasIncoming
            holder.outgoingLabel.isVisible = hasOutgoing
        } else {
            // Other groups show title and name; labels stay hidden
            holder.titleView.text=group.title
            holder.nameView.text=group.name
            // Hide title when it's blank
            holder.titleView.isVisible = group.title.isNotBlank()

            holder.outgoingLabel.isVisible = false
            holder.incomingLabel.isVisible = false
        }


        // Summary: group number and date
        holder.summaryView.text = "${group.number}  ${group.date}"

        // A missing bell yields an empty string, which also clears any amount left from a
        // previously bound row.
        holder.incomingAmountView.text = group.bellIn?.let { PV.formatAmount(it.total.toDouble()) } ?: ""
        holder.outgoingAmountView.text = group.bellOut?.let { PV.formatAmount(it.total.toDouble()) } ?: ""
    }

    override fun getItemCount(): Int = filteredList.size

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val charString = constraint!!
                // An empty query returns originalList itself, so clearing the search restores the
                // full list without copying it.
                val newList = if (charString.isEmpty()) {
                    originalList
                } else {
                    // No match criteria: a non-empty query yields an empty list
                    val filteredList = ArrayList<BellGroup>()
                    for (row in originalList) {
                    }
                    filteredList
                }
                val filterResults = Filter.FilterResults()
                filterResults.values = newList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // Replacing filteredList and calling notifyDataSetChanged redraws every row
                // against the new list.
                filteredList = filterResults?.values as ArrayList<BellGroup>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Passes the incoming bell's id, turned into a string, under the "bell_ID" extra.
     */
    inner class IncomingClickListener : View.OnClickListener {
        private var position = 0
        fun setPosition(pos: Int) { position = pos }

        override fun onClick(v: View?) {
            val intent = Intent(v?.context, BillMain::class.java)
            intent.putExtra("bell_ID", (filteredList[position].bellIn)?.id.toString())
            // Values are written to TempStore together with the names "isCall" and
            // "defualtAccount" before BillMain starts.
            TempStore.put(1, "isCall")
            TempStore.put("1","defualtAccount" )
            v?.context?.startActivity(intent)
        }
    }

    /**
     * Works like IncomingClickListener but uses bellOut.
     */
    inner class OutgoingClickListener : View.OnClickListener {
        private var position = 0
        fun setPosition(pos: Int) { position = pos }

        override fun onClick(v: View?) {
            val intent = Intent(v?.context, BillMain::class.java)
            intent.putExtra("bell_ID", (filteredList[position].bellOut)?.id.toString())
            TempStore.put(1, "isCall")
            TempStore.put("1","defualtAccount" )
            v?.context?.startActivity(intent)
        }
    }

    /**
     * Handles taps on the whole row, which open a bill only when the target is unambiguous.
     */
    inner class BellClickListener : View.OnClickListener {
        private var position = 0
        fun setPosition(pos: Int) { position = pos }

        override fun onClick(v: View?) {
            // Ignore clicks when the group has no bells into which we can navigate
            val has = (filteredList[position].bellIn != null) || (filteredList[position].bellOut != null)
            if (!has) return
            
            // When both bells exist the tap is ambiguous, so a toast asks the user to tap a
            // specific amount and nothing opens.
            if (filteredList[position].bellIn != null && filteredList[position].bellOut != null) {
                v?.context?.let {
                    Toasty.normal(it, it.getString(R.string.pleaseUseTheValueClickOnEachMoneyToShowTheBill), Toast.LENGTH_SHORT).show()
                }
            }else{
                val intent = Intent(v?.context, BillMain::class.java)
            // Exactly one bell exists at this point, so bellIn is chosen if present and bellOut
            // otherwise. For example, a group with only an outgoing bell of id 7 sends "7".
            val stringExtra = if (filteredList[position].bellIn != null) (filteredList[position].bellIn)?.id.toString() else (filteredList[position].bellOut)?.id.toString()
                intent.putExtra("bell_ID", stringExtra)
                TempStore.put(1, "isCall")
                TempStore.put("1","defualtAccount" )
                v?.context?.startActivity(intent)
            }
        }
    }
}
