/*
 * Lets the user pick one VAT bill type that belongs to a given VAT type, or open the screen for
 * adding new ones. Once the view exists, the recycler gets its layout manager. All bill types are
 * then read from the repository, filtered by vatTypeId into selectedItems and handed to a new
 * adapter. A tapped row is forwarded to dataInterface as a READ with its position, and the dialog
 * closes. The default dataInterface ignores selections, so a caller that wants the choice passes
 * its own listener, as create does.
 */
package com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatbilltype

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import app.vat.VatBillTypeRepository
import app.callback.VatBillType

class VatBillTypeChooseDialog(
    private val vatTypeId: Int = 0,
    private val dataInterface: VatBillTypeChooseListener = object : VatBillTypeChooseListener { override fun onSelected(vatBillType: VatBillType, dbOperationType: DbOperationType, position: Int) {} }
) : WidthRatioDialog() {

    /**
     * Each dialog has its own list and adapter, so a closed dialog is not kept alive by them.
     */
    private lateinit var adapterData: VatBillTypeAdapter
    // The adapter reads this same list, so clearing or refilling it changes what the rows show.
    private val selectedItems: ArrayList<VatBillType> = ArrayList()

    companion object Factory {
        fun create(
            vatTypeId: Int, vatBillTypeInterface: VatBillTypeChooseListener
        ): VatBillTypeChooseDialog = VatBillTypeChooseDialog(
            vatTypeId, dataInterface = vatBillTypeInterface
        )
    }

    // requireView throws until onCreateView has returned a view, so these are read only from
    // onViewCreated onward.
    val recyclerView: RecyclerView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.list_recycler) }

    val addButton: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.button_add) }

    private fun setupRecyclerView() {
        val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.isAutoMeasureEnabled = true
        linearLayoutManager.isSmoothScrollbarEnabled = true
        recyclerView.layoutManager = linearLayoutManager
    }

    /**
     * Keeps only bill types whose vatType id equals vatTypeId; if none match, the list is shown
     * empty.
     */
    private fun loadBillTypes() {
        val billTypes = ArrayList<VatBillType>()
        billTypes.addAll(VatBillTypeRepository().getAll())
        selectedItems.clear()
        // The list is cleared first, so loading again does not duplicate entries. With bill types
        // whose vatType ids are 1, 2 and 1 and a vatTypeId of 1, two items remain.
        for (billType in billTypes) {
            if (billType.vatType.id == vatTypeId) {
                selectedItems.add(billType)
            }
        }
        try {
            // activity!! throws when the dialog is detached, and the catch below turns that into
            // an empty list.
            adapterData = VatBillTypeAdapter(
                activity!!,
                selectedItems,

                object : VatBillTypeChooseListener {
                    override fun onSelected(
                        vatBillType: VatBillType,
                        dbOperationType: DbOperationType,
                        position: Int
                    ) {
                        // Always reports READ, whatever operation the adapter passed, and the
                        // dialog closes only after the caller has handled the pick.
                        dataInterface.onSelected(vatBillType, DbOperationType.READ, position);
                        this@VatBillTypeChooseDialog.dismiss()
                    }
                }
            )

            recyclerView.adapter = adapterData
            adapterData.notifyDataSetChanged()
        } catch (ex: Throwable) {
            // a failed list setup leaves the dialog empty
        }
    }

    private fun onAddClicked(view: View?) {
        // The dialog closes after launching the activity, so bill types added there appear only in
        // a newly opened dialog.
        startActivity(Intent(context, VatBillTypeActivity::class.java))
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_list, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its callback, so it closes.
        if (savedInstanceState != null) return dismiss()
        // The layout manager is set before loadBillTypes attaches the adapter.
        setupRecyclerView()
        loadBillTypes()
        addButton.setOnClickListener(this::onAddClicked)
    }

}
