/*
 * Shows a dialog for picking the account list's sort order, taking the current order and a
 * callback that receives the picked one. Once the view exists, onViewCreated checks the radio
 * button matching the current order and wires the confirm button. Confirming reads the checked
 * radio back into an OrderByType, hands it to the callback and then closes the dialog. The radio
 * buttons and the confirm button are found lazily through requireView, so they can only be touched
 * after onCreateView has returned the inflated layout.
 */
package com.dalvifen.fadi.easyaccounting.accounts.account_list.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalvifen.fadi.easyaccounting.R
import app.accounts.list.OrderByType
import kotlin.LazyThreadSafetyMode

/**
 * Dialog for ordering account list
 */
class DialogAccountListOrderBy(
    private val orderBy: OrderByType?,
    private val onSelect: (OrderByType) -> Unit = {}
) : DialogFragment() {
    
    // Radio buttons
    private val nameAscRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioButton1) }
    // Each lookup runs once, on first access, and the found view is then reused.
    private val nameDescRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioButton2) }
    private val cityAscRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioButton3) }
    private val cityDescRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioButton4) }
    private val townAscRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioButton5) }
    private val townDescRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioButton6) }
    
    // Button
    private val confirmButton: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.confirmButton) }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_bottomsheet_account_order_by, container)
        dialog?.setTitle("")
        return view
    }
    
    // applySelection runs before the listener is set, so the dialog opens with the current order
    // already checked.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Set current selection
        applySelection()
        
        // Set up listeners
        confirmButton.setOnClickListener { onConfirmClick(it) }
    }
    
    private fun applySelection() {
        // A null order falls to the else branch; for example, Town(ascending = false) checks the
        // town descending radio.
        when (orderBy) {
            is OrderByType.Name -> {
                if (orderBy.ascending) {
                    nameAscRadio.isChecked = true
                } else {
                    nameDescRadio.isChecked = true
                }
            }
            is OrderByType.Town -> {
                if (orderBy.ascending) {
                    townAscRadio.isChecked = true
                } else {
                    townDescRadio.isChecked = true
                }
            }
            is OrderByType.City -> {
                if (orderBy.ascending) {
                    cityAscRadio.isChecked = true
                } else {
                    cityDescRadio.isChecked = true
                }
            }
            else -> {
                // Default: ascending by name
                nameAscRadio.isChecked = true
            }
        }
    }
    
    private fun submitSelection() {
        // Radios are tested in this order and the first checked one wins; if none is checked, the
        // result is ascending by name.
        val selectedOrderBy: OrderByType = when {
            nameAscRadio.isChecked -> OrderByType.Name(ascending = true)
            nameDescRadio.isChecked -> OrderByType.Name(ascending = false)
            cityAscRadio.isChecked -> OrderByType.City(ascending = true)
            cityDescRadio.isChecked -> OrderByType.City(ascending = false)
            townAscRadio.isChecked -> OrderByType.Town(ascending = true)
            townDescRadio.isChecked -> OrderByType.Town(ascending = false)
            else -> OrderByType.Name(ascending = true)
        }
        // The callback runs before dismiss, so the caller gets the choice while the dialog is
        // still showing.
        onSelect(selectedOrderBy)
        dismiss()
    }
    
    private fun onConfirmClick(view: View?) {
        submitSelection()
    }
}
