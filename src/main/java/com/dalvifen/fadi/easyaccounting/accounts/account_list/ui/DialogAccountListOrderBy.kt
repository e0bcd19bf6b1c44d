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
    private val radioFirstOption: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioButton1) }
    private val radioSecondOption: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioButton2) }
    private val radioThirdOption: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioButton3) }
    private val radioFourthOption: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioButton4) }
    private val radioFifthOption: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioButton5) }
    private val radioSixthOption: RadioButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.radioButton6) }
    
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
    
    // Runs after onCreateView has returned the view, so the lazy lookups above can call
    // requireView here; reading them any earlier throws.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Set current selection
        applySelection()
        
        // Set up listeners
        confirmButton.setOnClickListener { onConfirmClick(it) }
    }
    
    private fun applySelection() {
        // A null orderBy, or any other OrderByType, checks the first button.
        when (orderBy) {
            is OrderByType.Name -> {
                if (orderBy.ascending) {
                    radioFirstOption.isChecked = true
                } else {
                    radioSecondOption.isChecked = true
                }
            }
            is OrderByType.Town -> {
                if (orderBy.ascending) {
                    // Town uses the fifth and sixth buttons and City the third and fourth;
                    // submitSelection must keep the same mapping, or reopening the dialog shows a
                    // different choice.
                    radioFifthOption.isChecked = true
                } else {
                    radioSixthOption.isChecked = true
                }
            }
            is OrderByType.City -> {
                if (orderBy.ascending) {
                    radioThirdOption.isChecked = true
                } else {
                    radioFourthOption.isChecked = true
                }
            }
            else -> {
                // Default: ascending by name
                radioFirstOption.isChecked = true
            }
        }
    }
    
    private fun submitSelection() {
        // Buttons are tested top to bottom; if none is checked, the result falls back to ascending
        // by name, matching the default in applySelection.
        val selectedOrderBy: OrderByType = when {
            radioFirstOption.isChecked -> OrderByType.Name(ascending = true)
            radioSecondOption.isChecked -> OrderByType.Name(ascending = false)
            radioThirdOption.isChecked -> OrderByType.City(ascending = true)
            radioFourthOption.isChecked -> OrderByType.City(ascending = false)
            radioFifthOption.isChecked -> OrderByType.Town(ascending = true)
            radioSixthOption.isChecked -> OrderByType.Town(ascending = false)
            else -> OrderByType.Name(ascending = true)
        }
        // The callback runs before dismiss, while the dialog is still attached.
        onSelect(selectedOrderBy)
        dismiss()
    }
    
    private fun onConfirmClick(view: View?) {
        submitSelection()
    }
}
