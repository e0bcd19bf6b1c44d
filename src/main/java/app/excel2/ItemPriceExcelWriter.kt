/*
 * Produces a spreadsheet of material prices: a fixed text row, a header row, then one row per
 * item. Each item row carries a composite id, and the constructor flags can replace the purchase
 * or sale price with "0". Progress goes through FixDataCallback in this order: the count, then 0,
 * then each zero-based index, then finished.
 */
package app.excel2

import android.util.Log
import app.excel.ExcelRange
import app.excel.ExcelWriter
import com.dalvifen.fadi.easyaccounting.fixData.FixDataCallback
import jxl.write.WritableCell
import jxl.write.WritableWorkbook
import model.MaterialItem

class ItemPriceExcelWriter(
    private val items: List<MaterialItem>,
    private val purchasePrice: Boolean,
    private val salePrice: Boolean,
    private val fileName: String,
    private val progress: FixDataCallback
) {

    private val workbook: WritableWorkbook = ExcelWriter().createWorkbook(fileName)
    private val formats = ArrayList<ExcelRange>()

    private fun writeRows(rows: List<WritableCell>) {
        val sheet = workbook.sheets[0]
        rows.forEach { cell ->
            sheet.addCell(cell)
        }
        ExcelWriter().incrementRowCount(0, formats)
    }

    private fun writeItems() {

        // The text row and the header row pass true as the last argument of createCells, while
        // item rows pass false.
        writeRows(
            ExcelWriter().createCells(
                listOf(
                    "يرجى تعديل اسم المادة والاسعار فقط"
                )
                , ExcelWriter().getRowCount(0, formats)
                ,true
            )
        )
        // This is a second increment on top of the one inside writeRows, so the header row is
        // placed at a count advanced twice since the text row was written.
        ExcelWriter().incrementRowCount(0, formats)
        writeRows(
            ExcelWriter().createCells(
                listOf(
                    "MAT_ID",
                    "الوحدة",
                    "اسم المادة",
                    "سعر الشراء",
                    "سعر البيع"
                )
                , ExcelWriter().getRowCount(0, formats)
                ,true
            )
        )
        items.forEachIndexed { index,it ->
            val rowCells = buildRow(it)
            writeRows(ExcelWriter().createCells(rowCells, ExcelWriter().getRowCount(0, formats), false))

            progress.onFixProgress(index)
        }
    }

    private fun createSheet() {
        workbook.createSheet("sheet", 0)
        formats.add(ExcelRange(0, 0))

    }

    private fun buildRow(item: MaterialItem): List<String> {
        // Joins materialId, unitId and order with dashes; for example, 12, 3 and 1 give "12-3-1".
        val id = "${item.materialId}-${item.unitId}-${item.order}"
        val unit_name = item.unitName
        val name_mat = item.name
        // When a flag is false the column is still written but holds "0", so all five columns stay
        // aligned with the header.
        val price_purchase = if (purchasePrice) item.purchasePrice else "0"
        val price_sale = if (salePrice) item.price1 else "0"
        return listOf(
            id,
            unit_name,
            name_mat,
            price_purchase,
            price_sale,
        )
    }

    fun export() {
        progress.onFixStarted(items.size)
        progress.onFixProgress(0)
        createSheet()
        writeItems()
        workbook.write()
        workbook.close()
        progress.onFixFinished()
        Log.e("excel_tag", " End")
    }

}
