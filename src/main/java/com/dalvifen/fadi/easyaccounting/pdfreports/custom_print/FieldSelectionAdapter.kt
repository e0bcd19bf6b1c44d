/*
 * Shows one checkbox per report option, labelled from its string resource and ticked when the
 * option's toString() is among the given names. Each tap updates the adapter's own copy of ticked
 * names and then passes the option to the callback. Only the option is passed, not its new checked
 * state, so the callback must work out what the tap means.
 */
package com.dalvifen.fadi.easyaccounting.pdfreports.custom_print

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R

/**
 * selectedFields holds the saved names; the adapter keeps its own copy up to date on each toggle,
 * so a rebound row shows its current state.
 */
class FieldSelectionAdapter(
    private val context: Context,
    private val fields: List<CustomPrintOption>,
    private val selectedFields: Set<String>,
    private val onFieldSelected: (CustomPrintOption) -> Unit
) : RecyclerView.Adapter<FieldSelectionAdapter.FieldViewHolder>() {
    /**
     * A separate mutable copy, so the passed-in set stays untouched while toggles still change
     * what a rebind shows.
     */
    private val checked = selectedFields.toMutableSet()

    inner class FieldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val checkBox: CheckBox = itemView.findViewById(R.id.fieldCheckBox)

        fun bind(field: CustomPrintOption, isSelected: Boolean) {
            checkBox.text = context.getString(field.nameResFiled)
            // Detached first because a recycled row still carries the previous field's listener,
            // and setting isChecked would fire it for the wrong field.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = isSelected
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) checked.add(field.toString()) else checked.remove(field.toString())
                onFieldSelected(field)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_checkbox, parent, false)
        return FieldViewHolder(view)
    }

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        val field = fields[position]
        holder.bind(field, checked.contains(field.toString()))
    }

    override fun getItemCount() = fields.size
}
