/*
 * Spinner adapter that shows each LabelItemGroup by the string behind its titleRes, using the same
 * single-TextView row for both the closed spinner and its dropdown list.
 */
package com.dalvifen.fadi.easyaccounting.names.label_v2.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import labels.LabelItemGroup

class LabelSpinnerAdapter(
    context: Context,
    resource: Int,
    private val labelItemGroups: List<LabelItemGroup>
) : ArrayAdapter<LabelItemGroup>(context, resource, labelItemGroups) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return buildView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return buildView(position, convertView, parent)
    }

    /**
     * Reuses convertView when one is given, otherwise inflates the platform dropdown row; the cast
     * holds because that layout's root is a TextView.
     */
    private fun buildView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false)

        val textView = view as TextView
        textView.text = context.getString(labelItemGroups[position].titleRes)

        return textView
    }
}
