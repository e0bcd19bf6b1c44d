/*
 * Exports per-material totals to a single-sheet spreadsheet: a localized header row, one row per
 * material with its out and in values and quantities, then a fixed-label totals row. Rows take the
 * same path as in the other writers: a list of values becomes cells at getRowCount for sheet 0,
 * and writeRows adds them and advances the counter in formats. export creates the sheet, then
 * writes headers, items and totals in that order, then writes and closes the workbook.
 */
package app.excel2

import android.content.Context
import app.excel.ExcelRange
import app.excel.ExcelWriter
import com.dalvifen.fadi.easyaccounting.R
import jxl.write.WritableCell
import jxl.write.WritableWorkbook
import model.MatItem
import summary.SummaryReportData

class SummaryExcelWriter(
    private val reportData: SummaryReportData,
    private val context: Context,
    fileName: String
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

        reportData.items.forEach {
            val rowCells = buildTotalRow(it)
            writeRows(ExcelWriter().createCells(rowCells, ExcelWriter().getRowCount(0, formats), false))
        }
    }

    /**
     * Writes the column header row.
     */
    private fun writeColumnHeaders() {
        val rowCells = buildTotalHeaders()
        writeRows(ExcelWriter().createCells(rowCells, ExcelWriter().getRowCount(0, formats), false))
    }

    private fun createSheet() {
        workbook.createSheet("sheet", 0)
        formats.add(ExcelRange(0, 0))

    }
    private fun writeSummaryRow() {
        // Five cells: a fixed label followed by totalInValue, totalInQty, totalOutValue and
        // totalOutQty, in that order.
        val moved = listOf("المجاميع",reportData.totalInValue,reportData.totalInQty,reportData.totalOutValue,reportData.totalOutQty)
        writeRows(ExcelWriter().createCells(moved, ExcelWriter().getRowCount(0, formats), false))
    }
    private fun buildTotalHeaders(): List<String> {
        return listOf(
            context.getString(R.string.kdkddkdeek),
            context.getString(R.string.totalSaledgdgdg),
            context.getString(R.string.totalSaledgdgdg3),
            context.getString(R.string.totalSaledgdgdg1),
            context.getString(R.string.totalSaledgdgdg4)
        )
    }

    /**
     * For each item the order is name, sumOutValue, sumOut, sumInValue, sumIn; buildTotalHeaders
     * supplies five column titles for these.
     */
    private fun buildTotalRow(item: MatItem): List<String> {
        return listOf(
            item.name,
            item.sumOutValue,
            item.sumOut,
            item.sumInValue,
            item.sumIn
        )
    }

    fun export() {
        createSheet()
        writeColumnHeaders()
        writeItems()
        writeSummaryRow()
        workbook.write()
        workbook.close()
    }


}
