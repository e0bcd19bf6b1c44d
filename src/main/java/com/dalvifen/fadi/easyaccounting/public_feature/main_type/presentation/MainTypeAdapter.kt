/*
 * Shows main-type kinds as checkboxes in a RecyclerView and tracks the ticked kinds in
 * selectedItems, which starts with the elements of initMainType. Each bind labels a row from the
 * kind's string resource and ticks it when selectedItems contains that kind. It also gives the
 * checkbox a handler that adds or removes that kind to match the box's new state. A
 * MainTypeClickListener is attached to each row when its holder is built, but binding replaces it
 * on the checkbox, so it remains only on the row layout.
 */
package com.dalvifen.fadi.easyaccounting.public_feature.main_type.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.public_feature.main_type.model.MainTypeKind

class MainTypeAdapter( private val initMainType: List<MainTypeKind>, private var mainList: List<MainTypeKind>) :
    RecyclerView.Adapter<MainTypeAdapter.ViewHolder>() {

    private var displayedList: List<MainTypeKind> = emptyList()
    val selectedItems:ArrayList<MainTypeKind> = arrayListOf()



    init {
        displayedList = mainList
        selectedItems.addAll(initMainType)


    }
    /**
     * This runs after the click has toggled the box, so isChecked already shows the new state: a
     * tick adds the kind, and an untick removes one matching entry.
     */
    private fun handleItemClick(
        holder: ViewHolder,
        adapter: MainTypeAdapter,
        mainType: MainTypeKind,
        view: View
    ) {

        if (!holder.checkBox.isChecked) {
            adapter.selectedItems.remove(mainType)
        } else {
            adapter.selectedItems.add(mainType)
        }
    }

    fun bindItem(holder: ViewHolder, position: Int) {
        // A position at or past the end of displayedList leaves the holder as it was.
        if (position < displayedList.size) {
            val mainType = displayedList[position]
            // The tick passed here is still the one from this holder's previous bind, since it is
            // read before the lines below reset it.
            holder.clickListener.update(mainType, holder.checkBox.isChecked)
            holder.checkBox.text = holder.itemView.context.getString(mainType.labelRes)
            // The tick comes from the current selection in selectedItems.
            holder.checkBox.isChecked = selectedItems.contains(mainType)
            
            // This overrides the MainTypeClickListener set on the checkbox in ViewHolder's init,
            // so checkbox clicks reach handleItemClick instead.
            holder.checkBox.setOnClickListener { view ->
                handleItemClick(holder, this, mainType, view)

            }
        }
    }



    inner class ViewHolder(itemView: View, val clickListener: MainTypeClickListener) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is found on first access; init touches both, so the lookups happen as the
         * holder is built.
         */
        val itemLayout: View by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.main_type_item_layout) }
        val checkBox: CheckBox by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.main_type_item_check_box) }

        init {

            itemLayout.setOnClickListener(clickListener)
            checkBox.setOnClickListener(clickListener)

        }
    }
    inner class MainTypeClickListener : View.OnClickListener {
        private var mainType: MainTypeKind? = null
        private var checked : Boolean= false

        fun update(mainType: MainTypeKind, isChecked: Boolean) {
            this.mainType = mainType
            this.checked = isChecked
        }

        override fun onClick(view: View?) {
        }

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_main_type, parent, false)
        val listener = MainTypeClickListener()
        return ViewHolder(view, listener)
    }

    override fun getItemCount(): Int {
        return displayedList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder, position)
    }



}
