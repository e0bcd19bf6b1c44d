/*
 * Shows store adjustment items in a RecyclerView, lets the user edit each row's quantity and cost
 * in place, and narrows the rows by a text query. Rows read and write filteredList, while
 * sourceList keeps every item; both start as the same list object. Each ViewHolder owns one
 * QtyWatcher and one PriceWatcher, attached once, and onBindViewHolder points them at the row's
 * position before filling the fields. Edits go straight into the item objects, which the filter
 * takes from sourceList, so changes made while a query is active are kept when the query is
 * cleared.
 */
package com.dalvifen.fadi.easyaccounting.storeadjustment.adapters

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import listmodel.StoreAdjustItem

class AdjustAdapter(activity: Activity, mainList: ArrayList<StoreAdjustItem>) :
    RecyclerView.Adapter<AdjustAdapter.ViewHolder>(), Filterable {
    val sourceList: ArrayList<StoreAdjustItem> = mainList
    /**
     * This is the same instance as sourceList, not a copy, until a filter publishes another list.
     */
    var filteredList: ArrayList<StoreAdjustItem> = sourceList


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_adjust_item, parent, false)
        // Fresh watchers per holder; they are attached in the holder's init and only retargeted on
        // bind, never swapped.
        return ViewHolder(view, QtyWatcher(), PriceWatcher())
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position < filteredList.size) {
            val temp = filteredList[position]
            if (temp != null) {
                // Positions are set before setText because setText fires the watchers, so any
                // number they parse from the new text is written to this row's item rather than to
                // the row the holder showed before.
                holder.qtyWatcher.setPosition(holder.adapterPosition)
                holder.priceWatcher.setPosition(holder.adapterPosition)
                holder.totalText.text = PV.formatMoney(temp.total)
                holder.nameText.text = temp.mat.name
                holder.unitText.text = temp.group.name
                holder.qtyInput.setText(PV.formatMoney(temp.new_qty))
                holder.priceInput.setText(PV.formatMoney(temp.cost))
            }

        }
    }

    /**
     * The count follows filteredList, so only matched items get rows.
     */
    override fun getItemCount(): Int = filteredList.size

    inner class ViewHolder(
        itemView: View,
        val qtyWatcher: QtyWatcher,
        val priceWatcher: PriceWatcher
    ) : RecyclerView.ViewHolder(itemView) {

        val nameText: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.itemName) }
        val unitText: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.unitType) }
        val totalText: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.total_val) }
        val qtyInput: EditText by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.item_qty) }
        val priceInput: EditText by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.item_price) }
        private val actionView: View by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.action_view) }

        /**
         * Touching qtyInput and priceInput here forces their lazy lookups, so both fields are
         * found once when the holder is created.
         */
        init {
            qtyInput.addTextChangedListener(qtyWatcher)
            priceInput.addTextChangedListener(priceWatcher)
        }
    }

    inner class QtyWatcher : TextWatcher {
        private var position = 0

        fun setPosition(pos: Int) {
            position = pos
        }

        override fun afterTextChanged(s: Editable) {
            val input = s.toString()
            if (filteredList.isEmpty()) return
            // with a single row left the stored position may be stale
            position = if (filteredList.size == 1) 0 else position
            val newQty = input.toDoubleOrNull() ?: return
            if (position < filteredList.size) {
                filteredList[position].new_qty = newQty
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    inner class PriceWatcher : TextWatcher {
        private var position = 0

        fun setPosition(pos: Int) {
            position = pos
        }

        /**
         * Works like QtyWatcher but writes cost: "3" sets cost to 3.0; unparsable text changes
         * nothing.
         */
        override fun afterTextChanged(s: Editable) {
            val input = s.toString()
            if (filteredList.isEmpty()) return
            // with a single row left the stored position may be stale
            position = if (filteredList.size == 1) 0 else position
            val newPrice = input.toDoubleOrNull() ?: return
            if (position < filteredList.size) {
                filteredList[position].cost = newPrice
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val result: ArrayList<StoreAdjustItem>
                // An empty query returns sourceList itself, so every item shows again and
                // filteredList is once more the same object as sourceList.
                if (constraint?.isEmpty()!!) {
                    result = sourceList
                } else {
                    val tmp = arrayListOf<StoreAdjustItem>()
                    for (vm in sourceList) {
                        // Name matches as typed, ignoring case. A barcode must equal the
                        // lowercased text exactly. NameEng must contain the text, ignoring case.
                        val key = constraint.toString().lowercase()
                        // With query "Milk", a name "Fresh milk" matches; a barcode stored as
                        // "ABC1" does not match the query "ABC1", because the query is lowercased
                        // before the exact compare.
                        if (vm.mat.name.contains(constraint.toString(), true) ||
                            (vm.mat.barcode1.isNotEmpty() && vm.mat.barcode1 == key) ||
                            (vm.mat.barcode2.isNotEmpty() && vm.mat.barcode2 == key) ||
                            (vm.mat.barcode3.isNotEmpty() && vm.mat.barcode3 == key) ||
                            (vm.mat.nameEng.isNotEmpty() && vm.mat.nameEng.contains(
                                key, true
                            ))
                        ) {
                            tmp.add(vm)
                        }
                    }
                    result = tmp
                }
                val fr = FilterResults()
                fr.values = result
                return fr
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // The old list is replaced, so positions held by watchers refer to it until
                // notifyDataSetChanged rebinds the rows and resets them.
                filteredList = results?.values as ArrayList<StoreAdjustItem>
                notifyDataSetChanged()
            }
        }
    }

    init {
        // Runs when the adapter is built and sets the host activity's window to keep the soft
        // keyboard hidden when the window gains focus.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }
}
