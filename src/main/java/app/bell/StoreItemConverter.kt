/*
 * Turns stock rows into adjustment items, one per row in input order. Each item starts with old
 * and new quantity equal, so it counts as unchanged until new_qty is edited.
 */
package app.bell

import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.startup
import listmodel.StoreAdjustItem
import model.UnitRecord
import model.ItemDao
import model.Material

/**
 * Converts a raw [ItemDao] list into the app's [StoreAdjustItem] model used
 * by the store adjustment UI.
 */
class StoreItemConverter {

  fun toAdjustItems(item_from_store: List<ItemDao>): ArrayList<StoreAdjustItem> {
    // The startup instance is the context given to every Material and UnitRecord built below.
    val app = startup.getInstance()
    val adjustItems = ArrayList<StoreAdjustItem>()
    for (item in item_from_store) {
      // Quantities and cost go through PV.parseDoubleSafe, and the leading 0 is passed by position
      // before the named arguments.
      adjustItems.add(
              StoreAdjustItem(
                      0,
                      mat = Material(app).apply {
                        id = item.matId.toInt()
                        name = item.name
                        barcode1 = item.u1Barcode
                        barcode2 = item.u2Barcode
                        barcode3 = item.u3Barcode
                        nameEng = item.nameEng
                      },
                      group = UnitRecord(app).apply {
                        id = item.unitId
                        name = item.unitName
                      },
                      old_qty = PV.parseDoubleSafe(item.qty),
                      new_qty = PV.parseDoubleSafe(item.qty),
                      cost = PV.parseDoubleSafe(item.lastPrice)
              )
      )
    }
    return adjustItems
  }
}
