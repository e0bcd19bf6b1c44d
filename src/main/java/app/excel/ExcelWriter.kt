/*
 * Builds jxl spreadsheet exports. createWorkbook opens a writable workbook on an .xls file in the
 * export folder under startup.externalRoot, and createCells turns a list of strings into bordered
 * Label cells, coloured for a header or a body row. Callers keep their own list of ExcelRange
 * counters per sheet, which getRowCount reads and incrementRowCount changes in place. The writer
 * itself holds no state besides its two colours.
 */
package app.excel

import jxl.format.Border
import jxl.format.BorderLineStyle
import jxl.format.Colour
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.startup
import java.io.File
import java.util.Locale
import jxl.Workbook
import jxl.WorkbookSettings
import jxl.write.Label
import jxl.write.WritableCell
import jxl.write.WritableCellFormat
import jxl.write.WritableWorkbook

class ExcelWriter {

    private val headerColor = Colour.VERY_LIGHT_YELLOW
    private val rowColor = Colour.WHITE

    /**
     * Each call builds a new format with a thin border on all four sides; column and row are
     * zero-based jxl positions.
     */
    private fun createFormattedCell(column: Int, row: Int, value: String, color: Colour): WritableCell {
           val cellFormat = WritableCellFormat()
        cellFormat.setBackground(color);
        cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        return Label(column,row, value, cellFormat)
    }

    fun incrementRowCount(sheetIndex: Int, rowCounters: MutableList<ExcelRange>) {
        // Only the first entry with a matching rowIndex changes; an unknown sheet index adds nothing.
        val existingRow = rowCounters.find { it.rowIndex == sheetIndex }
        // The ExcelRange object is changed in place, so anyone holding rowCounters sees it; for
        // example, a count of 3 for sheet 1 becomes 4.
        existingRow?.let {
            it.count += 1
        }
    }

    /**
     * mkdir makes only the last folder, and its result is ignored. The name goes through
     * PV.sanitizeFileName and then gets ".xls"; the file itself is not created here.
     */
    fun getExportFile(fileName: String): File {
        val dir = File(startup.externalRoot + "/export/")
        if (!dir.exists()) {
            dir.mkdir()
        }
        return File(
            startup.externalRoot + "/export/"
                    + PV.sanitizeFileName(fileName) + ".xls"
        )
    }

    fun getRowCount(sheetIndex: Int, rowCounters: MutableList<ExcelRange>): Int {
        val existingRow = rowCounters.find { it.rowIndex == sheetIndex }
        // A sheet index missing from rowCounters counts as 0.
        return existingRow?.count ?: 0
    }

    /**
     * The column comes from list position, so ["Date","Total"] with row 2 gives cells at (0,2) and
     * (1,2); an empty list gives no cells.
     */
    fun createCells(values: List<String>, row: Int, isHeader: Boolean): List<WritableCell> {
        val cells = mutableListOf<WritableCell>()
        values.forEachIndexed { col, value ->
            val cell = createFormattedCell(
                column = col,
                row = row,
                value = value,
                color = if (isHeader) headerColor else rowColor
            )
            cells.add(cell)
        }
        return cells
    }
    /**
     * The caller must still add sheets and cells and then write and close the workbook before the
     * file holds data.
     */
    fun createWorkbook(fileName: String): WritableWorkbook {
        val settings = WorkbookSettings()
        settings.setLocale(Locale ("ar","SY"))

        return Workbook.createWorkbook(getExportFile(fileName),settings)
    }

}
