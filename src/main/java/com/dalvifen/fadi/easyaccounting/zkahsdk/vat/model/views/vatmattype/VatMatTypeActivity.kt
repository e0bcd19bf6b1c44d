/*
 * Lists the VAT material types held by VatMatTypeRepository and lets the user add, edit and delete
 * them. onCreate sets the layout, then the repository, then the list, because controller is
 * lateinit and the views are looked up lazily. The activity's items list is the same list the
 * adapter shows, so each change to items is followed by a matching notify call. A tap on a row, or
 * on the add button, opens VatMatTypeDialog with a list position. The dialog's reply picks save or
 * delete, which write through the repository and then either patch the list in place or reload it.
 */
package com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatmattype

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType
import com.dalvifen.fadi.easyaccounting.utilities.DialogUtils
import app.vat.VatMatTypeRepository
import app.callback.VatMatType
import es.dmoral.toasty.Toasty
class VatMatTypeActivity : AppCompatActivity() {
    //ui
    val recyclerView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RecyclerView>(R.id.recycler)
            ?: throw IllegalArgumentException("View with id ${R.id.recycler} not found")
    }
    val addButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.add_button)
            ?: throw IllegalArgumentException("View with id ${R.id.add_button} not found")
    }

    //data
    private val items = ArrayList<VatMatType>()
    /**
     * Assigned in onCreate before setupAdapter runs; any earlier use throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var controller: VatMatTypeRepository
    private lateinit var adapter: VatMatTypeAdapter

    /**
     * Reloads every row from the repository and builds a new adapter. It runs at startup and again
     * after a default type is saved.
     */
    private fun setupAdapter() {
        items.clear()
        items.addAll(controller.getAll())
        try {
            adapter = VatMatTypeAdapter(this, items, object : VatMatTypeListener {
                override fun onAction(
                    item: VatMatType,
                    operationType: DbOperationType,
                    position: Int
                ) {
                    // The operation type is ignored because the adapter reports READ for every
                    // tap, so any tapped row opens its edit dialog.
                    showEditDialog(item, position)
                }


            })
            recyclerView.adapter = adapter
            adapter.notifyDataSetChanged()
        } catch (_: Throwable) {
        }
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this).apply {
            isAutoMeasureEnabled = true
            isSmoothScrollbarEnabled = true
        }
    }

    /**
     * Position 0 is passed to the dialog, but a CREATE save appends to the end of the list and
     * never uses it.
     */
    private fun onAddClick(view: View) {
        showEditDialog(VatMatType(name = ""), 0)
    }

    /**
     * The dialog's reply is routed by operation type, and any type other than CREATE, DELETE or
     * UPDATE does nothing.
     */
    private fun showEditDialog(vatMatType: VatMatType, position: Int) {
        val createDialog =
            VatMatTypeDialog.create(vatMatType, object : VatMatTypeListener {
                override fun onAction(
                    item: VatMatType,
                    operationType: DbOperationType,
                    index: Int
                ) {
                    // the list position is the one the dialog was opened for
                    when (operationType) {
                        DbOperationType.CREATE -> saveVatMatType(item, position, DbOperationType.CREATE,)
                        DbOperationType.DELETE -> confirmDelete(item, position)
                        DbOperationType.UPDATE -> saveVatMatType(item, position, DbOperationType.UPDATE)
                        else -> {}
                    }
                }
            })
        createDialog.show(supportFragmentManager, null)
    }

    private fun confirmDelete(vatMatType: VatMatType, position: Int) {
        // Default types are never deleted; the user gets an alert instead of the confirmation.
        if (vatMatType.isDefault) {
            PV.showAlertDialog(
                getString(R.string.cant_delete_default_mattepe),
                866,
                this
            )
        } else {
            DialogUtils.showConfirmDialog(
                this,
                getString(R.string.d4)
            ) {
                // Runs only after the user confirms. The row at the dialog's position is removed
                // only if the repository reports success, so the list and the store stay in step.
                if (controller.delete(vatMatType)) {
                    items.removeAt(position)
                    adapter.notifyItemRemoved(position)
                    Toasty.success(
                        this,
                        getString(R.string.delete_success),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toasty.error(
                        this,
                        getString(R.string.delete_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    //save
    private fun saveVatMatType(vatMatType: VatMatType, position: Int, operationType: DbOperationType) {
        // A type that is both default and hidden is rejected before anything is written.
        if (vatMatType.isDefault && vatMatType.isHidden) {
            PV.showAlertDialog(
                getString(R.string.cant_hide_default_mattepe),
                866,
                this
            )
            return
        }
        val newId = controller.save(vatMatType)
        // On UPDATE the existing id is kept and save's return value only decides success. On
        // CREATE the returned id becomes the item's id.
        vatMatType.id = if (operationType == DbOperationType.UPDATE) vatMatType.id else newId
        // clearDefaults is called with the saved item only when the save succeeded and the item is
        // a default.
        if (vatMatType.isDefault && newId > 0) {
            controller.clearDefaults(vatMatType)
        }
        // A result of 0 or below counts as a failed save.
        if (newId > 0) {
            Toasty.success(this, getString(R.string.save_success), Toast.LENGTH_SHORT).show()
            // After a default is saved the whole list is reloaded, so every row shows its stored
            // state after clearDefaults has run.
            if (vatMatType.isDefault) {
                setupAdapter()
            } else {
                // For UPDATE the row at the dialog's position is replaced. For CREATE the item is
                // appended, so with 3 rows it lands at index 3 = items.size - 1.
                if (operationType == DbOperationType.UPDATE) {
                    items[position] = vatMatType
                    adapter.notifyItemChanged(position)
                } else {
                    items.add(vatMatType)
                    adapter.notifyItemInserted(items.size - 1)
                }
            }

        } else {
            PV.showAlertDialog(getString(R.string.saving_failed), 866, this)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vat_track_type)
        controller = VatMatTypeRepository()
        setupRecyclerView()
        setupAdapter()
        //listeners
        addButton.setOnClickListener(this::onAddClick)
    }


}
