/*
 * Lists VAT types filtered by a numeric type and hands the tapped one back to the caller. Once its
 * view exists, the dialog sets up the list and loads all types from the repository. It keeps the
 * types that match and wraps them in a VatTypeAdapter whose tap forwards the item as READ and
 * closes the dialog. The open button instead starts VatTypeActivity and closes this dialog. The
 * list and adapter live in the companion object, so every instance shares them and each one
 * refills them when its view is created.
 */
package com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatType

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.VatType
import app.vat.VatTypeRepository
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import kotlin.LazyThreadSafetyMode

class VatTypeChooseDialog(private val type: Int, private val dataInterface: VatTypeInterface) : WidthRatioDialog() {

    companion object Factory {

        /**
         * Cleared and refilled by populateList, so it holds whatever the most recently populated
         * dialog loaded.
         */
        private val vatTypes = ArrayList<VatType>()

        private lateinit var adapterData: VatTypeAdapter

        fun create(type: Int, vatTypeInterface: VatTypeInterface) =
            VatTypeChooseDialog(type, vatTypeInterface)
    }

    /**
     * Both use requireView, so they can only be used from onViewCreated onward.
     */
    val recyclerView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<RecyclerView>(R.id.recyclerView) }
    val openButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.openButton) }


    private fun setupLayoutManager() {
        val linearLayoutManager = LinearLayoutManager(context).apply {
            isAutoMeasureEnabled = true
            isSmoothScrollbarEnabled = true
        }
        recyclerView.layoutManager = linearLayoutManager
    }

    private fun populateList() {
        vatTypes.clear()
        // Types 2 and 13 count as sale types; any other nonzero type falls through to the purchase
        // filter.
        val isSaleType = arrayOf(2, 13).contains(type)
        val isReturnSaleType = arrayOf(1, 14).contains(type)

        val list = VatTypeRepository(requireContext()).getAll()

        // Type 0 shows every VAT type; sale types filter on the sale default, the rest on the purchase default.
        if (type == 0) vatTypes.addAll(list)
        else
            vatTypes.addAll(list.filter {
                // Type 13 keeps only rows with isSaleDefault set, while type 5 keeps only rows
                // with isPurchDefault set.
                if (isSaleType) it.isSaleDefault
                else it.isPurchDefault
            })

        try {
            adapterData = activity?.let {
                VatTypeAdapter(it, vatTypes, object : VatTypeInterface {
                    override fun onAction(model: VatType, src: DbOperationType, position: Int) {
                        // The caller always receives READ, whatever the adapter reported, and the
                        // dialog closes right after.
                        dataInterface.onAction(model, DbOperationType.READ, position)
                        this@VatTypeChooseDialog.dismiss()
                    }
                })
            }!!
            recyclerView.adapter = adapterData
            adapterData.notifyDataSetChanged()
        } catch (ignored: Throwable) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.dialog_vat_type_choose, container)
        // Clears the dialog's title.
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager is set before populateList attaches the adapter.
        setupLayoutManager()
        populateList()
        openButton.setOnClickListener {
           // Opens the full VAT type screen, where types can be added or edited, then closes this
           // dialog.
           startActivity(Intent(context, VatTypeActivity::class.java))
           this.dismiss()
        }
    }

}
