/*
 * Shows the entries from CountryDialCodes.getCountryCodes() in a two-column grid inside a dialog
 * that back presses and outside taps cannot close. Tapping an entry passes it to onCLick and then
 * dismisses the dialog. onCreateView builds the view, then onViewCreated wires up the grid, unless
 * the dialog is being restored, in which case it closes instead.
 */
package com.dalvifen.fadi.easyaccounting.payment.choose_agent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog

class AgentDialog(
    val onCLick: (Agent) -> Unit = {}
) : WidthRatioDialog() {

    // Looked up on first use through requireView, so reading it before onCreateView has returned a
    // view throws.
    val recyclerView by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<View>(R.id.recyclerView) as RecyclerView
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 2) // 2 columns

        recyclerView.adapter = AgentAdapter(CountryDialCodes.getCountryCodes()) { fieldValue ->

            onCLick(fieldValue)

            // Runs after the callback, so one tap both reports the entry and closes the dialog.
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.dialog_agents_picker, container)
        dialog?.setTitle("")
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its data and callback, so it closes.
        if (savedInstanceState != null) return dismiss()

        setupRecyclerView()
    }
}
