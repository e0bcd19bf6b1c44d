/*
 * Shows a list of VAT bill types, one label per row, and reports a tapped row to the listener
 * given at construction as a READ together with the row's position. onCreateViewHolder pairs each
 * inflated row with its own ItemClickListener, and the ViewHolder links that listener back to
 * itself, so a click can look up the holder's current adapter position in mainList. Building the
 * adapter also sets the passed activity's window to keep the soft keyboard hidden.
 */
package com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatbilltype

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType
import com.dalvifen.fadi.easyaccounting.R
import app.callback.VatBillType

class VatBillTypeAdapter(
    activity: Activity,
    var mainList: ArrayList<VatBillType>,
    val vatBillTypeInterface: VatBillTypeChooseListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Runs once for each adapter, so the keyboard is hidden when the list is set up, on the
     * activity's window.
     */
    init {
        activity.window
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    inner class ViewHolder(
        itemView: View, val clickListener: ItemClickListener
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up on first access; the init block below forces container at construction. The
         * lazy is not synchronized, so it is only read on the thread that builds and binds views.
         */
        val labelView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.v_label) }
        val container: View by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.container) }

        init {
            // The back-link lets the listener read this holder's live position at click time
            // instead of an index stored at bind time.
            clickListener.holder = this
            container.setOnClickListener(clickListener)
        }

    }

    /**
     * One listener per view holder. It reports its holder's current adapter position.
     */
    inner class ItemClickListener : View.OnClickListener {
        private var position: Int = 0
        var holder: RecyclerView.ViewHolder? = null

        fun setPosition(position: Int) {
            this.position = position
        }

        /**
         * Uses the position at click time, so rows shifted since binding still map to the right
         * item. NO_POSITION arrives while a layout change is pending, and a null holder means none
         * was linked; both are ignored.
         */
        override fun onClick(view: View?) {
            val pos = holder?.adapterPosition ?: return
            if (pos == RecyclerView.NO_POSITION) return
            vatBillTypeInterface.onSelected(mainList[pos], DbOperationType.READ, pos)
        }
    }

    /**
     * Positions past the end of mainList are skipped and leave the row as it was; with 3 items,
     * position 3 changes nothing.
     */
    fun bindItem(holder: ViewHolder, position: Int) {
        if (position < mainList.size) {
            mainList[position]?.let { item ->
                holder.clickListener.setPosition(holder.adapterPosition)
                holder.labelView.text = item.name
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.vat_bill_type_list_item, parent, false)
        return ViewHolder(
            view, ItemClickListener()
        )
    }

    /**
     * Follows mainList directly, so changes made to the shared list show only after a notify call.
     */
    override fun getItemCount(): Int = mainList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        bindItem(holder as ViewHolder, position)
    }
}
