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
    val s = startup.getInstance()
    val itemFromStore2 = ArrayList<StoreAdjustItem>()
    for (p in item_from_store) {
      itemFromStore2.add(
              StoreAdjustItem(
                      0,
                      mat = Material(s).apply {
                        id = p.matId.toInt()
                        name = p.name
                        barcode1 = p.u1Barcode
                        barcode2 = p.u2Barcode
                        barcode3 = p.u3Barcode
                        nameEng = p.nameEng
                      },
                      group = UnitRecord(s).apply {
                        id = p.unitId
                        name = p.unitName
                      },
                      old_qty = PV.parseDoubleSafe(p.qty),
                      new_qty = PV.parseDoubleSafe(p.qty),
                      cost = PV.parseDoubleSafe(p.lastPrice)
              )
      )
    }
    return itemFromStore2
  }
}
