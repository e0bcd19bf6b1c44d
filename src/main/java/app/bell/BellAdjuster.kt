package app.bell

import android.content.Context
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.bells.BellTaxInfo
import listmodel.StoreAdjustItem
import model.Bell
import kotlin.math.abs

/**
 * Handles adjusting the store: creating bills according to the difference
 * between the current store quantity and the user-entered target quantity.
 */
class BellAdjuster(private val context: Context) {

    // ------------------------------------------------------------------
    // Private helpers
    // ------------------------------------------------------------------

    /**
     * Inserts a list of store-adjust items into a bell.
     * Returns `true` if at least one item was inserted successfully.
     */
    private fun insertStockOutItems(bell: Bell, items: List<StoreAdjustItem>): Boolean {
        var count = 0
        for (item in items) {
            val bi = BellItem(context).apply {
                bellId = bell.id.toString()
                matId = item.mat.id.toString()
                qty = abs(item.new_qty - item.old_qty).toString()
                unit = item.group.id.toString()
                price = PV.formatMoney(item.cost)
                note = ""
                discount = ""
                tax = 0.0
                priceWithoutTax = item.cost
                taxOper = 0.0
            }
            if (bi.insert(false).toInt() > 0) count++
        }
        return count > 0
    }

    /**
     * Inserts the items whose target quantity is above the store quantity.
     * Returns `true` if at least one item was inserted successfully.
     */
    private fun insertStockInItems(bell: Bell, items: List<StoreAdjustItem>): Boolean {
        return insertStockOutItems(bell, items)  // same insert logic
    }

    /**
     * Creates a new purchase-discount bill and returns its ID.
     * The [decs] value is shared by both adjustment bills.
     */
    private fun createStockOutBellId(decs: String): Int {
        val bd = Bell(context).newPurchaseDiscount(decs, false)
        bd.extend = BellTaxInfo()
        return bd.save(false)
    }

    /**
     * Creates a new sales-discount bill and returns its ID.
     */
    private fun createStockInBellId(decs: String): Int {
        val bd = Bell(context).newSalesDiscount(decs, false)
        bd.extend = BellTaxInfo()
        return bd.save(false)
    }

    // ------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------

    /**
     * Adjusts the store according to the differences between old_qty and new_qty
     * in [storeAdjustItems].
     *
     * Flow:
     * 1. Creates a bill for items whose old quantity is above the new one.
     * 2. Creates a bill for items whose old quantity is below the new one.
     * 3. Both bells share the same decs value.
     * 4. If a bell fails to insert items it is deleted to avoid orphaned bills.
     *
     * @param storeAdjustItems  Items with their old and new quantities.
     * @return Number of items whose quantity changed.
     */
    fun adjustStore(storeAdjustItems: ArrayList<StoreAdjustItem>): Int {
        // Separate stock-out vs stock-in groups
        val stockOutItems = storeAdjustItems.filter { it.old_qty > it.new_qty }
        val stockInItems = storeAdjustItems.filter { it.old_qty < it.new_qty }

        // Shared group id for both bells
        val decs = PV.timestampNow()

        val stockOutBellId = if (stockOutItems.isNotEmpty()) createStockOutBellId(decs) else -1
        val stockInBellId = if (stockInItems.isNotEmpty()) createStockInBellId(decs) else -1

        if (stockOutBellId == 0 || stockInBellId == 0) {
            // If one failed, delete both to avoid a partial result
            Bell(context).deleteBell(stockOutBellId, false)
            Bell(context).deleteBell(stockInBellId, false)
        } else {
            if (stockOutItems.isNotEmpty()) {
                val bd = Bell(context).loadBell(stockOutBellId.toString(), false)
                if (bd != null && !insertStockOutItems(bd, stockOutItems)) {
                    bd.deleteBell(bd.id, false)
                }
            }

            if (stockInItems.isNotEmpty()) {
                val bd = Bell(context).loadBell(stockInBellId.toString(), false)
                if (bd != null && !insertStockInItems(bd, stockInItems)) {
                    bd.deleteBell(bd.id, false)
                }
            }
        }

        return stockOutItems.size + stockInItems.size
    }
}
