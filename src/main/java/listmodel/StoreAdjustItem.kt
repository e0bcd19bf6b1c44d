package listmodel

import model.Material
import model.UnitRecord

/**
 * One row of the stock count: the material, its unit, the quantity in store (old_qty), the counted
 * quantity (new_qty) and the unit cost used for the adjustment bill.
 */
class StoreAdjustItem(
    var id: Int,
    var mat: Material,
    var group: UnitRecord,
    var old_qty: Double,
    var new_qty: Double,
    var cost: Double
) {
    /** Value of the counted quantity at the unit cost. */
    val total: Double
        get() = new_qty * cost
}
