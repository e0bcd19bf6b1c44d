package com.dalvifen.fadi.easyaccounting.storeadjustment

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.BarcodeScanDialog
import com.dalvifen.fadi.easyaccounting.IFDataChange
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.storeadjustment.adapters.AdjustAdapter
import listmodel.StoreAdjustItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.bell.BellAdjuster
import app.bell.StoreItemConverter
import model.ItemDao
import es.dmoral.toasty.Toasty
class StoreAdjustListActivity : AppCompatActivity() {
    val items = ArrayList<StoreAdjustItem>()
    lateinit var adapter: AdjustAdapter

    /**
     * NONE is used because the view properties are only read on the main thread.
     */
    val recyclerView: RecyclerView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RecyclerView>(2131363572) ?: throw IllegalArgumentException("View with id 2131363572 not found")
    }

    private lateinit var layoutManager: LinearLayoutManager

    val searchEditText: EditText by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<EditText>(2131363608) ?: throw IllegalArgumentException("View with id 2131363608 not found")
    }

    val actionText: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(2131363309) ?: throw IllegalArgumentException("View with id 2131363309 not found")
    }

    val searchButton: ImageButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageButton>(2131362115) ?: throw IllegalArgumentException("View with id 2131362115 not found")
    }

    val loadingView: View? by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(2131363458) ?: throw IllegalArgumentException("View with id 2131363458 not found")
    }

    fun loadData() {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                loadingView?.visibility = View.VISIBLE
                val itemDao = ItemDao(this@StoreAdjustListActivity)
                val allItems = itemDao.getAllItems()

                if (allItems.isNotEmpty()) {
                    // Convert the retrieved items to StoreAdjustItem list
                    @Suppress("UNCHECKED_CAST")
                    val adjustItems = StoreItemConverter().toAdjustItems(allItems as List<ItemDao>)

                    // Replace the list contents and attach a new adapter
                    items.clear()
                    items.addAll(adjustItems)

                    adapter = AdjustAdapter(this@StoreAdjustListActivity, items)
                    recyclerView.adapter = adapter
                    adapter.notifyDataSetChanged()


                    // Hide the loading view after the data is loaded
                    loadingView?.visibility = View.GONE
                } else {
                    // Handle the case where no items are fetched
                    loadingView?.visibility = View.GONE
                    Toasty.warning(this@StoreAdjustListActivity, getString(R.string.noData), Toast.LENGTH_SHORT).show()
                }
            } catch ( e: Throwable) {
                // Loading errors hide the loading view and show an error message
                loadingView?.visibility = View.GONE
                Toasty.error(this@StoreAdjustListActivity, getString(R.string.error), Toast.LENGTH_SHORT).show()
            }
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any lazy view property is read, because each lookup throws
        // IllegalArgumentException when its view is missing from the current layout.
        setContentView(R.layout.activity_store_adjust_list)


        layoutManager = LinearLayoutManager(this)
        // Set before loadData so the list has a layout manager when the adapter is attached.
        recyclerView.layoutManager = layoutManager
        loadData()
        actionText.setOnClickListener { view -> showConfirmDialog(view) }
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Call the filter method of the adapter whenever the text changes
                if (::adapter.isInitialized) adapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        searchButton.setOnClickListener { view -> showFragmentDialog(view) }
    }

    private fun showConfirmDialog(v: View) {
        // Show confirmation dialog before proceeding with the action
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setMessage(resources.getString(R.string.permission_save_items))
        // Saving happens only on Yes; No just closes the dialog.
        builder.setPositiveButton(R.string.yes) { dialog, which ->
            // Code to execute when user confirms action (Yes button clicked)
            onConfirmPositive(dialog, which)
        }
        builder.setNegativeButton(R.string.no) { dialog, which ->
            // Code to execute when user cancels action (No button clicked)
            onConfirmNegative(dialog, which)
        }
        builder.show()
    }

    // Callback function for when user confirms action (Yes button clicked)
    private fun onConfirmPositive(dialog: DialogInterface, which: Int) {
        saveAdjustments()
    }

    // Callback function for when user cancels action (No button clicked)
    private fun onConfirmNegative(dialog: DialogInterface, which: Int) {

    }

    private fun showFragmentDialog(v: View) {
        val dialog = BarcodeScanDialog.newInstance(object : IFDataChange {
            override fun GetValueObject(id: List<Any>) {

            }

            override fun GetValueObject(id: Any?, sign: String) {
                // Only this overload is used. The cast throws ClassCastException if the dialog
                // passes a non-String value.
                searchEditText.setText(id as String?);
            }
        })
        dialog.show(supportFragmentManager, null)

    }

    fun saveAdjustments() {

        // Save only when every item passes validation
        if (isAllItemsValid()) {
            val bellAdjuster = BellAdjuster(this)
            val adjustedStoreCount = bellAdjuster.adjustStore(items)
            // The success toast, setting PV.noValue and finish() happen only when adjustStore
            // reports at least one adjusted store; otherwise the screen stays open.
            if (adjustedStoreCount > 0) {

                Toasty.success(this, getString(R.string.OK_msg_saved), Toast.LENGTH_SHORT).show();
                PV.noValue = 1
                finish()
            } else {
                Toasty.error(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Display an error message if some item failed validation
            Toasty.warning(this, getString(2131951988), Toast.LENGTH_SHORT).show()
        }
    }

    fun isAllItemsValid(): Boolean {
        // An item is invalid when its quantity is zero but current and target differ
        for (item in items) {
            // Exact double equality: quantity 0.0 with current 5.0 and target 3.0 fails, while 0.0
            // with both at 5.0 passes. An empty list returns true.
            if (item.cost == 0.0 && item.old_qty != item.new_qty)
                return false
        }
        return true
    }
}
