/*
 * Shows every stored VAT type in a list and lets the user add, edit and delete them through
 * VatTypeDialog. onCreate builds the repository, sets up the list and loads it. A row tap or the
 * add button opens the dialog, and its CREATE, UPDATE or DELETE result goes to saveVatType or
 * deleteVatType. Those methods call the repository first. Only on success do they change vatTypes,
 * which is the same list object the adapter reads, and then send the matching notify call so only
 * the affected row redraws.
 */
package com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatType

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.VatType
import app.vat.VatTypeRepository
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.DialogUtils
import es.dmoral.toasty.Toasty
import kotlin.LazyThreadSafetyMode

class VatTypeActivity : AppCompatActivity() {

    /**
     * Filled in place and passed to the adapter by reference, so it is never reassigned. Whatever
     * is added, replaced or removed here is what the adapter shows after a notify call.
     */
    private val vatTypes = ArrayList<VatType>()

    /**
     * Looked up on first use, which has to come after setContentView in onCreate. A missing view
     * throws at once instead of returning null later.
     */
    val recyclerView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RecyclerView>(R.id.recyclerView)
            ?: throw IllegalArgumentException("View with id ${R.id.recyclerView} not found")
    }
    val addButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.addButton)
            ?: throw IllegalArgumentException("View with id ${R.id.addButton} not found")
    }

    private lateinit var vatTypeController: VatTypeRepository
    private lateinit var adapterData: VatTypeAdapter

    private fun setupLayoutManager() {
        val linearLayoutManager = LinearLayoutManager(this).apply {
            isAutoMeasureEnabled = true
            isSmoothScrollbarEnabled = true
        }
        recyclerView.layoutManager = linearLayoutManager
    }

    /**
     * Clears and refills the existing list rather than replacing it, then builds a new adapter. A
     * row tap on that adapter opens the edit dialog with that row's model and position.
     */
    private fun loadVatTypes() {
        vatTypes.clear()
        vatTypes.addAll(vatTypeController.getAll())

        try {
            adapterData = VatTypeAdapter(this, vatTypes, object : VatTypeInterface {
                override fun onAction(model: VatType, src: DbOperationType, position: Int) =
                    showVatTypeDialog(model, position)
            })
            recyclerView.adapter = adapterData
            adapterData.notifyDataSetChanged()
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Opens VatTypeDialog for the given model. Only UPDATE and DELETE use position, because CREATE
     * appends to the end of the list.
     */
    private fun showVatTypeDialog(vatType: VatType, position: Int) =
        VatTypeDialog.create(vatType, object : VatTypeInterface {
            // The result applies to the row the dialog was opened for.
            override fun onAction(model: VatType, src: DbOperationType, index: Int) {
                when (src) {
                    DbOperationType.CREATE -> saveVatType(model, position, DbOperationType.CREATE)
                    DbOperationType.UPDATE -> saveVatType(model, position, DbOperationType.UPDATE)
                    DbOperationType.DELETE -> deleteVatType(model, position)
                    else -> {}
                }
            }
        }).show(supportFragmentManager, null)

    private fun saveVatType(
        vatType: VatType,
        position: Int,
        operationType: DbOperationType
    ) {
        val id: Int = vatTypeController.save(vatType)
        // For UPDATE the row keeps its own id and the value from save only decides success. For
        // CREATE the id returned by save becomes the row's id.
        vatType.id = if (operationType == DbOperationType.UPDATE) vatType.id else id
        // A positive result from save counts as success. Zero or a negative one shows the error
        // dialog, and the list is left as it was.
        if (id > 0) {
            Toasty.success(
                this,
                getString(R.string.operation_successful),
                Toast.LENGTH_SHORT
            ).show()

            if (operationType == DbOperationType.UPDATE) {
                // Replaces the row at the position the dialog was opened for, so the list size
                // stays the same.
                vatTypes[position] = vatType
                adapterData.notifyItemChanged(position)
            } else {
                vatTypes.add(vatType)
                // For CREATE on a list of 3 rows, the new item lands at index 3, and that index is
                // what is announced as inserted.
                adapterData.notifyItemInserted(vatTypes.size - 1)
            }
        } else {
            PV.showAlertDialog(
                getString(R.string.error_occurred_during_processing),
                866,
                this
            )
        }
    }

    private fun deleteVatType(vatType: VatType, position: Int) {
        // A type marked as the sale or purchase default cannot be deleted. An alert is shown and
        // nothing is removed.
        if (vatType.isSaleDefault || vatType.isPurchDefault) PV.showAlertDialog(
            getString(R.string.cannot_delete_first_associated_one),
            866,
            this
        )
        else {
            // The delete runs only after the user confirms. The row leaves the list only when the
            // repository reports success; otherwise it stays visible and an error toast is shown.
            DialogUtils.showConfirmDialog(this, getString(R.string.d4)) {
                if (vatTypeController.delete(vatType)) {
                    vatTypes.removeAt(position)
                    adapterData.notifyItemRemoved(position)

                    Toasty.success(
                        this,
                        getString(R.string.delete_successful),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toasty.error(
                        this,
                        getString(R.string.cannot_delete_this_item_as_it_associated_with_other_records),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vat_type)
        // The repository must exist before loadVatTypes reads from it, and setContentView must
        // come before setupLayoutManager touches the list view.
        vatTypeController = VatTypeRepository(this)
        setupLayoutManager()
        loadVatTypes()

        addButton.setOnClickListener {
            // Opens the dialog on a new VatType with valValue 0. The 0 position goes unused for
            // CREATE, because saveVatType appends.
            showVatTypeDialog(VatType(name = "", valValue = 0), 0)
        }
    }
}
