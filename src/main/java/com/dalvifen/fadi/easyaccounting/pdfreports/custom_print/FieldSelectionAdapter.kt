package com.dalvifen.fadi.easyaccounting.pdfreports.custom_print

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R

/**
 * selectedFields is a snapshot of saved names and is never updated on toggle, so a rebound row
 * shows its initial state.
 */
class FieldSelectionAdapter(
    private val context: Context,
    private val fields: List<CustomPrintOption>,
    private val selectedFields: Set<String>,
    private val onFieldSelected: (CustomPrintOption) -> Unit
) : RecyclerView.Adapter<FieldSelectionAdapter.FieldViewHolder>() {

    inner class FieldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val checkBox: CheckBox = itemView.findViewById(R.id.fieldCheckBox)

        fun bind(field: CustomPrintOption, isSelected: Boolean) {
            checkBox.text = context.getString(field.nameResFiled)
            checkBox.isChecked = isSelected
            // The callback gets no checked state, because the receiver flips its own record and
            // expects exactly one call per change.
            checkBox.setOnCheckedChangeListener { _, _ -> onFieldSelected(field) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_checkbox, parent, false)
        return FieldViewHolder(view)
    }

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        val field = fields[position]
        // Matching by toString() uses the same key that ReportFieldManager stores.
        holder.bind(field, selectedFields.contains(field.toString()))
    }

    override fun getItemCount() = fields.size
}
