/*
 * Shows the stored VAT material types in a dialog so the user can pick one. A tap passes the item
 * to the caller's listener as READ and closes the dialog. The button instead opens
 * VatMatTypeActivity to manage the types, and also closes the dialog. The items list and the
 * adapter sit in the companion object, so every instance of this dialog shares them. setupAdapter
 * clears and refills that list each time it runs. Setup happens in onViewCreated, and only when
 * the dialog is first created.
 */
package com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatmattype

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import app.vat.VatMatTypeRepository
import app.callback.VatMatType

/**
 * Built without arguments, the dialog gets a listener that ignores every call, so a pick does
 * nothing except close it.
 */
class VatMatTypeChooseDialog(private val dataInterface: VatMatTypeListener = object : VatMatTypeListener { override fun onAction(item: VatMatType, operationType: DbOperationType, position: Int) {} }) : WidthRatioDialog() {
    //ui
    val recyclerView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RecyclerView>(R.id.recycler) }
    val button by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.button) }
    //data
    companion object {
        fun create(vatMatTypeInterface: VatMatTypeListener): VatMatTypeChooseDialog {
            return VatMatTypeChooseDialog(vatMatTypeInterface)
        }

        /**
         * Lives in the companion object, so it is replaced each time any instance runs
         * setupAdapter.
         */
        private lateinit var adapter: VatMatTypeAdapter
        private val items = ArrayList<VatMatType>()

    }


    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context).apply {
            isAutoMeasureEnabled = true
            isSmoothScrollbarEnabled = true
        }
    }

    // Starts the management screen and closes this dialog, so no list is left showing data that
    // might be stale.
    private fun openActivity(view: View) {
        val intent = Intent(context, VatMatTypeActivity::class.java)
        startActivity(intent)
        dismiss()
    }

    private fun setupAdapter() {
        items.clear()
        items.addAll(VatMatTypeRepository().getAll())
        try {
            // When the dialog has no host activity, the `!!` throws; the catch below absorbs it
            // and no adapter is set.
            adapter = activity?.let {
                VatMatTypeAdapter(
                    it,
                    items,
                    object : VatMatTypeListener {
                        override fun onAction(
                            item: VatMatType,
                            operationType: DbOperationType,
                            position: Int
                        ) {
                            // Every pick is forwarded as READ whatever the adapter reported, and
                            // the dialog closes only after the caller's callback returns.
                            dataInterface.onAction(item, DbOperationType.READ, position)
                            dismiss()
                        }


                    })
            }!!
            recyclerView.adapter = adapter
            adapter.notifyDataSetChanged()
        } catch (_: Throwable) {
        }
    }

     override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?):View{
        val view =  inflater.inflate(R.layout.dialog_bottom_only, container)
        with(dialog) {
            dialog?.setTitle("")
        }
        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its callback, so it closes.
        if (savedInstanceState != null) return dismiss()
        // The layout manager is set before the adapter is attached, and the button is wired last.
        setupRecyclerView()
        setupAdapter()
        button.setOnClickListener(this::openActivity)
    }
}
