/*
 * Exports a report's entries to a single-sheet spreadsheet: a localized header row, one row per
 * entry, then a debit/credit totals row. Every write step builds a list of values and turns it
 * into cells placed at the row given by getRowCount for sheet 0. writeRows then adds those cells
 * and advances that counter, which is kept in formats. The workbook file is opened when the writer
 * is constructed and is written and closed only at the end of export.
 */
package app.excel2

import android.content.Context
import app.excel.ExcelRange
import app.excel.ExcelWriter
import cashflow.PagedItemsQuery
import com.dalvifen.fadi.easyaccounting.R
import jxl.write.WritableCell
import jxl.write.WritableWorkbook
import report.ReportData

class EntryListExcelWriter(
    private val reportData: ReportData,
    private val context: Context,
    fileName: String
) {
    private val workbook: WritableWorkbook = ExcelWriter().createWorkbook(fileName)
    /**
     * Holds the row-position state that getRowCount reads and incrementRowCount advances;
     * createSheet adds its single entry for sheet 0.
     */
    private val formats = ArrayList<ExcelRange>()
    /**
     * Every row goes through here, so each row written advances the sheet 0 counter exactly once,
     * and the next getRowCount call sees the updated position.
     */
    private fun writeRows(rows: List<WritableCell>) {
        val sheet = workbook.sheets[0]
        rows.forEach { cell ->
            sheet.addCell(cell)
        }
        ExcelWriter().incrementRowCount(0, formats)
    }
    private fun writeItems() {

        reportData.items.forEach {
            val rowCells = buildEntryRow(it)
            writeRows(ExcelWriter().createCells(rowCells, ExcelWriter().getRowCount(0, formats), false))
        }
    }

    /**
     * Writes the column header row.
     */
    private fun writeColumnHeaders() {
        val rowCells = buildEntryHeaders()
        writeRows(ExcelWriter().createCells(rowCells, ExcelWriter().getRowCount(0, formats), false))
    }

    private fun createSheet() {
        workbook.createSheet("sheet", 0)
        formats.add(ExcelRange(0, 0))

    }
    /**
     * Four cells: the localized total-debit label, its amount, the localized total-credit label
     * and its amount.
     */
    private fun writeSummaryRow() {
        val moved = listOf(context.getString(R.string.mat_entry_total_debit),reportData.totalDebit,
            context.getString(R.string.mat_entry_total_credit),reportData.totalCredit)
        writeRows(ExcelWriter().createCells(moved, ExcelWriter().getRowCount(0, formats), false))
    }
    private fun buildEntryHeaders(): List<String> {
        return listOf(
            context.getString(R.string.the_date),
            context.getString(R.string.account_name),
            context.getString(R.string.kaid_type),
            context.getString(R.string.kaid_num),
            context.getString(R.string.j14),
            context.getString(R.string.the_currency),
            context.getString(R.string.text_notes)
        )
    }

    /**
     * Column order must match buildEntryHeaders: date, account, type, number, value, currency,
     * note.
     */
    private fun buildEntryRow(item: PagedItemsQuery): List<String> {
        return listOf(
            item.date,
            item.accountName,
            item.typeName,
            item.num,
            item.value,
            item.curSymbol,
            item.note
        )
    }

    /**
     * createSheet() must come first, because writeRows() reads sheet 0. write() has to come
     * before close().
     */
    fun export() {
        createSheet()
        writeColumnHeaders()
        writeItems()
        writeSummaryRow()
        workbook.write()
        workbook.close()
    }

}
