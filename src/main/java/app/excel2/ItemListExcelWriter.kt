/*
 * Writes a list of material items to a single-sheet spreadsheet, one row per item with no header
 * row, and reports progress through FixDataCallback. export announces the item count, reports 0,
 * writes each row and reports its index, then writes and closes the workbook and signals
 * completion.
 */
package app.excel2

import android.util.Log
import app.excel.ExcelRange
import app.excel.ExcelWriter
import com.dalvifen.fadi.easyaccounting.fixData.FixDataCallback
import jxl.write.WritableCell
import jxl.write.WritableWorkbook
import model.MaterialItem

class ItemListExcelWriter(
    private val items: List<MaterialItem>,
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

        // index is zero-based, so for 10 items the last progress value is 9; 0 is reported twice,
        // once by export before any row and once after the first row.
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

    /**
     * Five cells per item in this order: name, purchasePrice, price1, barcode1, unitName.
     */
    private fun buildRow(item: MaterialItem): List<String> {
        return listOf(
            item.name,
            item.purchasePrice,
            item.price1,
            item.barcode1,
            item.unitName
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
