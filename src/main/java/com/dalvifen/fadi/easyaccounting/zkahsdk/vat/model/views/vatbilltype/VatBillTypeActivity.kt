/*
 * An activity that lists VatBillType records from VatBillTypeRepository in a RecyclerView. Tapping
 * a row or the add button opens VatBillTypeDialog. The dialog's answer is routed to saveBillType
 * or confirmDelete, together with the row position captured when that dialog was opened. items is
 * the list instance the adapter reads, so each change to it is followed by the matching notify
 * call. A save that marks a bill as default clears the other defaults and reloads the whole list.
 */
package com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatbilltype

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.DialogUtils
import app.vat.VatBillTypeRepository
import app.callback.VatBillType
import app.callback.VatType
import es.dmoral.toasty.Toasty
class VatBillTypeActivity : AppCompatActivity() {


    /**
     * A missing view fails here with the view id in the message, not later as a null error.
     */
    val recyclerView: RecyclerView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RecyclerView>(R.id.recycler_view)
            ?: throw IllegalArgumentException("View with id ${R.id.recycler_view} not found")
    }
    val addButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.btn_add)
            ?: throw IllegalArgumentException("View with id ${R.id.btn_add} not found")
    }

    /**
     * Assigned in reloadList, which builds a new adapter each time it runs.
     */
    private lateinit var adapterData: VatBillTypeAdapter
    /**
     * This same instance is passed to every adapter. It is cleared and refilled or edited in
     * place, never replaced.
     */
    private val items = arrayListOf<VatBillType>()
    private lateinit var vatBillTypeController: VatBillTypeRepository

    private fun confirmDelete(vatBillType: VatBillType, position: Int) {
        // A default bill type is refused before any confirmation is shown.
        if (vatBillType.isDefault) {
            PV.showAlertDialog(getString(R.string.cant_delete_default), 866, this)
            return
        }
        DialogUtils.showConfirmDialog(this, getString(R.string.d4)) {
            // This runs only after the user confirms. The row is removed at the position captured
            // when the dialog opened.
            val isDeleted = vatBillTypeController.delete(vatBillType)
            if (isDeleted) {
                items.removeAt(position)
                adapterData.notifyItemRemoved(position)
            } else {
                Toasty.normal(this, getString(R.string.error_delete), Toast.LENGTH_SHORT).show()
            }
            if (isDeleted) {
                Toasty.success(this, getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vat_bill_type)
        // The repository must exist before reloadList reads from it.
        vatBillTypeController = VatBillTypeRepository()
        // The layout manager is set before reloadList attaches the adapter.
        setupLayoutManager()
        reloadList()
        addButton.setOnClickListener { onAddClicked(it) }
    }

    private fun reloadList() {
        items.clear()
        items.addAll(vatBillTypeController.getAll())
        try {
            // Whatever operation the adapter reports, a row tap only opens the edit dialog for
            // that row.
            adapterData = VatBillTypeAdapter(activity = this@VatBillTypeActivity, mainList = items, vatBillTypeInterface = object : VatBillTypeChooseListener {
                override fun onSelected(vatBillType: VatBillType, dbOperationType: DbOperationType, position: Int) {
                    showBillTypeDialog(vatBillType = vatBillType, position = position)
                }
            })
            recyclerView.adapter = adapterData
            adapterData.notifyDataSetChanged()
        } catch (e: Throwable) {

        }
    }

    private fun setupLayoutManager() {
        val params = LinearLayoutManager(this)
        params.isAutoMeasureEnabled = true
        params.isSmoothScrollbarEnabled = true
        recyclerView.layoutManager = params

    }

    private fun onAddClicked(view: View) {
        // A blank record with an empty name and a VatType rate of 0. position keeps its default of
        // 0, which the CREATE path does not use because it appends.
        showBillTypeDialog(vatBillType = VatBillType(name = "", vatType = VatType(name = "", valValue = 0)))
    }

    private fun showBillTypeDialog(vatBillType: VatBillType, position: Int = 0) {
        val dialog = VatBillTypeDialog.create(vatBillType, object : VatBillTypeChooseListener {
            // The index argument is ignored. The position captured when this dialog was opened is
            // used instead.
            override fun onSelected(vatBillType: VatBillType, dbOperationType: DbOperationType, index: Int) {
                when (dbOperationType) {
                    DbOperationType.UPDATE -> saveBillType(bill = vatBillType, position = position, operationType = DbOperationType.UPDATE)
                    DbOperationType.CREATE -> saveBillType(bill = vatBillType, position = position, operationType = DbOperationType.CREATE)
                    DbOperationType.DELETE -> confirmDelete(vatBillType = vatBillType, position = position)
                    else -> {}
                }
            }

        })
        dialog.show(supportFragmentManager, null)
    }

    private fun saveBillType(bill: VatBillType, position: Int, operationType: DbOperationType) {

        // A bill that is both default and hidden is rejected before anything is written.
        if (bill.isDefault && bill.isHidden) {
            PV.showAlertDialog(getString(R.string.cant_disable_default_bill), 866, this)
            return
        }

        val id = vatBillTypeController.save(vatBillType = bill)
        // An update keeps the existing id. A create takes the repository's result, for example a
        // returned 7 becomes bill.id 7.
        bill.id = if (operationType == DbOperationType.UPDATE) bill.id else id
        // Other defaults are cleared only after the save succeeded.
        if (bill.isDefault && id > 0) {
            vatBillTypeController.clearOtherDefaults(vatBillType = bill)
        }
        if (id > 0) {
            Toasty.success(this, getString(R.string.saved_successfully), Toast.LENGTH_SHORT).show()
            // Clearing other defaults changed rows besides this one, so the whole list is reloaded
            // instead of patching one row.
            if (bill.isDefault) {
                reloadList()
            } else {
                if (operationType == DbOperationType.UPDATE) {
                    items[position] = bill
                    adapterData.notifyItemChanged(position)
                } else {
                    items.add(bill)
                    // The new row sits at the end. With 3 items before the add, items.size is 4,
                    // so index 3 is announced.
                    adapterData.notifyItemInserted(items.size - 1)
                }
            }
        } else {
            // A result of 0 or less counts as a failed save, and the list is left unchanged.
            PV.showAlertDialog(getString(R.string.model_saved_error), 866, this)
        }
    }
}
