/*
 * Binds a list of VatTypeTotal entries to RecyclerView rows, each showing the name, the total
 * before tax and the VAT, both formatted to two decimals by PV.formatGroupedDecimal. The adapter
 * keeps the caller's ArrayList itself, so later changes appear only after the caller notifies the
 * adapter. Each view holder gets its own ClickHandler on the row container, and each bind updates
 * that handler with the row position, but clicks trigger nothing.
 */
package com.dalvifen.fadi.easyaccounting.zkahsdk.taxreport

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import kotlin.LazyThreadSafetyMode
import app.callback.VatTypeTotal

/**
 * Building the adapter also keeps the soft keyboard hidden for the whole window of the given
 * activity.
 */
class TaxTotalAdapter(activity: Activity, mainList: ArrayList<VatTypeTotal>) :
    RecyclerView.Adapter<TaxTotalAdapter.ViewHolder>() {

    private val items: ArrayList<VatTypeTotal> = mainList
    init {
        activity.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
    }

    // Remembers the row position; clicks currently do nothing
    inner class ClickHandler : View.OnClickListener {


        override fun onClick(v: View?) {

        }
        private var position = 0

        fun setPosition(position: Int) {
            this.position = position
        }

    }

    inner class ViewHolder(itemView: View, val clickHandler: ClickHandler) :
        RecyclerView.ViewHolder(itemView) {
        val nameText: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.name) }
        val totalText : TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.vat_total)}
        val amountText: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.products_calc_total) }

        val itemContainer: View by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.item_container) }

        /**
         * Reading itemContainer here forces its lookup when the holder is built, and the listener
         * stays attached for the holder's life across rebinds.
         */
        init {
            itemContainer.setOnClickListener(clickHandler)
        }
    }

    private fun bindItem(holder: ViewHolder, position: Int) {
        val count = items.size

        // An out-of-range position or a null entry leaves the row showing its previous content.
        if (position < count) {
            val item = items[position]
            if (item != null) {
                // Stores adapterPosition, which can differ from position, for example -1 while
                // updates are pending.
                holder.clickHandler.setPosition(holder.adapterPosition)
                holder.nameText.text = item.name
                // amountText gets the total before tax, and totalText gets the VAT.
                holder.amountText.text = PV.formatGroupedDecimal(item.totalWithoutTax,2)
                holder.totalText.text = PV.formatGroupedDecimal(item.vat,2)
            }
        }
    }

    // ——— Adapter plumbing ———
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView adds the row itself.
        val itemView = inflater.inflate(R.layout.navigation_tax_list_item, parent, false)
        // A new handler per holder lets each row track its own position.
        val clickHandler = ClickHandler()
        return ViewHolder(itemView, clickHandler)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder, position)
    }
}
