/*
 * Collects admin, employee and customer names plus the show-all-balance choice, then hands them to
 * a PrintDialogListener. newInstance must run first, because it puts the customer name and
 * listener in companion fields that loadSavedValues and submit read later. onViewCreated fills the
 * fields and wires the clicks. Confirm calls submit, which reports to the listener and then
 * dismisses.
 */
package com.dalvifen.fadi.easyaccounting.pdfreports.prindialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import kotlin.LazyThreadSafetyMode

class AdminEmployeeNameDialog : WidthRatioDialog() {
    /**
     * Each lookup runs once, on first access, through requireView, so touching any of these before
     * the view exists throws.
     */
    val showAllBalanceCheckBox by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<CheckBox>(R.id.showAllBalanceCheckBox)  }
    val adminNameEditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.adminNameEditText)  }
    val customerNameEditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.customerNameEditText)  }
    val skipNamesCheckBox by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<CheckBox>(R.id.skipNames)  }
    val confirmButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.confirmButton)  }
    val notifyCheckBox by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<CheckBox>(R.id.notifyCheckBox)  }
    val employeeNameEditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.employeeNameEditText)  }
    /**
     * Admin and employee names come back from what submit stored through PM. The customer name
     * comes from the companion field. The balance box is checked when nothing was stored.
     */
    private fun loadSavedValues() {
        adminNameEditText.setText(PM.getStringWithDefault(PM.names.txtAdminName, context, ""))
        employeeNameEditText.setText(PM.getStringWithDefault(PM.names.txtEmployeeName, context, ""))
        customerNameEditText.setText(customerName)
        showAllBalanceCheckBox.isChecked = PM.getBooleanWithDefault(PM.names.showAllBalance, context, true)
    }

    private fun onConfirmClicked(view: View) {
        submit()
    }

    /**
     * The balance choice is stored on every click, so it sticks even if the dialog is closed
     * without confirming.
     */
    private fun onShowAllBalanceClicked(view: View) {
        PM.putBoolean(PM.names.showAllBalance, showAllBalanceCheckBox.isChecked, context)
    }

    private fun submit() {
        // When names are skipped, only the balance option is passed on
        if (skipNamesCheckBox.isChecked)
            // The second argument is the inverse of the notify box: true when it is unchecked.
            adminEmployeeNameInterface.onOptionSelected(
                AdminEmployeeName(
                    showBalanceAll = showAllBalanceCheckBox.isChecked,
                ),
                !notifyCheckBox.isChecked
            )
        else {
            val adminEmployeeName = AdminEmployeeName(
                admin = adminNameEditText.text.toString(),
                employee = employeeNameEditText.text.toString(),
                customer = customerNameEditText.text.toString(),
                showBalanceAll = showAllBalanceCheckBox.isChecked,
            )
            // Names are stored only on this path, so a skipped confirm keeps the earlier names for
            // the next loadSavedValues.
            PM.putString(PM.names.txtAdminName, adminNameEditText.text.toString(), context)
            PM.putString(PM.names.txtEmployeeName, employeeNameEditText.text.toString(), context)
            adminEmployeeNameInterface.onOptionSelected(
                adminEmployeeName,
                !notifyCheckBox.isChecked
            )
        }
        // Both branches reach here, so the listener always runs before the dialog is dismissed.
        dismiss()
    }

    companion object {
        /**
         * Companion fields are shared by all instances, and each newInstance call overwrites them,
         * so the last call wins.
         */
        private var customerName:String=""
        /**
         * If newInstance was never called in this process, reading this in submit throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var adminEmployeeNameInterface: PrintDialogListener
        /**
         * The arguments go into companion fields, not the fragment's arguments bundle, which is
         * why onViewCreated dismisses a restored dialog.
         */
        fun newInstance(_customerName: String,_adminEmployeeNameInterface: PrintDialogListener): AdminEmployeeNameDialog {
            val fragment = AdminEmployeeNameDialog()
            adminEmployeeNameInterface = _adminEmployeeNameInterface
            customerName = _customerName
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.admin_employee_name_dialog, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system would answer the listener of a gone screen, or none after a
        // process restore, so it closes.
        if (savedInstanceState != null) return dismiss()
        loadSavedValues()
        confirmButton.setOnClickListener { onConfirmClicked(it) }
        // Only the balance box reacts to clicks; the skip and notify boxes are read just once, in
        // submit.
        showAllBalanceCheckBox.setOnClickListener { onShowAllBalanceClicked(it) }
    }


}
