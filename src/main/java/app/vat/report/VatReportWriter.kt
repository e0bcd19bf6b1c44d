/*
 * Builds an Excel workbook with jxl: one sheet per VatMainReportSheet plus a final totals sheet.
 * generate runs the steps in a fixed order. It creates the sheets and row counters, writes each
 * sheet's top rows, then the sale rows, the purchase rows and the totals sheet, and finally fits
 * columns, writes and closes. Every row goes through writeRow, which adds the cells and advances
 * that sheet's counter in rows. The shared sheetIndex moves forward one sheet at a time across the
 * sale, purchase and summary writers.
 */
package app.vat.report

import android.util.Log
import app.callback.VatMain
import app.callback.VatTypeTotal
import app.excel.ExcelRange
import app.excel.ExcelWriter
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.fixData.FixDataCallback
import jxl.write.WritableCell

class VatReportWriter(
    private val vatMainReportData: VatMainReportData,
    private val progressInterface: FixDataCallback
) {

    /**
     * Starts at 0 and is never reset. Each data sheet, and then the summary sheet, moves it
     * forward by one.
     */
    private var sheetIndex = 0
    /**
     * The workbook is created when the writer is constructed, but no file content is written until
     * generate calls write.
     */
    private val workbook = ExcelWriter().createWorkbook(vatMainReportData.excelDocInfo.fileName)
    /**
     * Holds one row counter per sheet, indexed like workbook.sheets. createSheets fills it, and
     * every writeRow advances it.
     */
    private val rows = ArrayList<ExcelRange>()

    /**
     * Cells already carry their row, set when createCells built them, so this method only adds
     * them and then advances the counter. Callers read the counter before building the cells and
     * call this once per row.
     */
    private fun writeRow(sheetIndex: Int, row: List<WritableCell>) {
        val sheet = workbook.sheets[sheetIndex]
        for (c in row) {
            sheet.addCell(c)
        }
        ExcelWriter().incrementRowCount(sheetIndex, rows)
    }

    private fun writePurchaseSheets() {
        // A purchase sheet with no VatMain rows still takes its own sheetIndex step, so later
        // sheets stay aligned with the workbook.
        vatMainReportData.sheets.filter { it.vatType.isPurchDefault }.forEach { sheet ->
            sheet.vatMains.forEach { vatMain ->
                executeTransactionWriteVatItem(
                    vatMain,
                    ExcelWriter().getRowCount(sheetIndex, rows)
                )
            }
            sheetIndex++
        }
    }

    /**
     * This assumes sale sheets come first in sheets and purchase sheets follow, which is the order
     * createSheets created them in.
     */
    private fun writeSaleSheets() {
        vatMainReportData.sheets.filter { it.vatType.isSaleDefault }.forEach { sheet ->
            sheet.vatMains.forEach { vatMain ->
                executeTransactionWriteSaleItem(
                    vatMain,
                    ExcelWriter().getRowCount(sheetIndex, rows)
                )
            }
            sheetIndex++
        }
    }

    private fun writeSummarySheet() {
        // Four column titles, one for each of the four values that
        // executeTransactionWriteVatVatTypeTotalSummary returns.
        val header = listOf("النوع", "المجموع بدون ضريبة", "مجموع الضريبة", "الصافي شامل الضريبة")
        val headerCells =
            ExcelWriter().createCells(header, ExcelWriter().getRowCount(sheetIndex, rows), false)
        writeRow(sheetIndex, headerCells)

        // On the summary sheet, sale totals come before purchase totals, one row per VatTypeTotal.
        vatMainReportData.totalsDataSale.forEach {
            val rowData = executeTransactionWriteVatVatTypeTotalSummary(it)
            val rowCells = ExcelWriter().createCells(
                rowData, ExcelWriter().getRowCount(sheetIndex, rows), false
            )
            writeRow(sheetIndex, rowCells)
        }
        vatMainReportData.totalsDataPurch.forEach {
            val rowData = executeTransactionWriteVatVatTypeTotalSummary(it)
            val rowCells = ExcelWriter().createCells(
                rowData, ExcelWriter().getRowCount(sheetIndex, rows), false
            )
            writeRow(sheetIndex, rowCells)
        }
        // After this step, sheetIndex points one past the last sheet.
        sheetIndex++
    }

    /**
     * Creates sheets in the order of vatMainReportData.sheets, each with an ExcelRange built from
     * its index and 0. The totals sheet and its counter are appended last. A counter's position in
     * rows must match its sheet's index, because getRowCount and incrementRowCount are passed the
     * sheet index.
     */
    private fun createSheets() {
        var index = 0
        vatMainReportData.sheets.forEach { sheet ->
            workbook.createSheet(
                sheet.sheetName, index
            )
            rows.add(ExcelRange(index, 0))
            index++
        }
        workbook.createSheet("المجاميع", workbook.sheets.size)
        // size - 1 is the index of the totals sheet just created. With three data sheets, that
        // index is 3.
        rows.add(ExcelRange(workbook.sheets.size - 1, 0))
    }

    /**
     * Runs before any data rows, so on each data sheet the optional header, the totals line and
     * the optional column titles occupy the top rows, and data rows follow below them.
     */
    private fun writeSheetSummaries() {
        // This uses its own counter instead of sheetIndex, so sheetIndex is still 0 when
        // writeSaleSheets starts.
        var index = 0
        vatMainReportData.sheets.forEach { sheet ->
            sheet.sheetHeader?.let {
                val rowData =
                    ExcelWriter().createCells(
                        listOf(
                            it
                        ),
                        ExcelWriter().getRowCount(index, rows), false
                    )
                writeRow(index, rowData)
            }
            // The totals row always appears on a data sheet, even one with no VatMains, in which
            // case all its sums are zero.
            val rowData =
                ExcelWriter().createCells(buildSheetTotals(sheet), ExcelWriter().getRowCount(index, rows), false)
            writeRow(index, rowData)
            sheet.columnsNames?.let {
                val headerCells =
                    ExcelWriter().createCells(it, ExcelWriter().getRowCount(index, rows), true)
                writeRow(index, headerCells)
            }
            index++
        }
    }

    /**
     * Runs after all rows are added, so widths reflect each sheet's final content.
     */
    private fun fitColumns() {
        workbook.sheets.forEach { sheet ->
            PV.autoFitColumnWidths(sheet)
        }

    }

    /**
     * Sums the amounts over the sheet's VatMains and returns a ten-cell row: a blank, a label,
     * four sums formatted to two places, then four blanks. The four sums are discount/addition,
     * without-tax, tax and with-tax. For example, two rows with taxTotalValue 1.5 and 2.25 put the
     * formatted 3.75 in the fifth cell.
     */
    private fun buildSheetTotals(sheet: VatMainReportSheet): List<String> {
        var totalMatPrice = 0.0
        var disAddValue = 0.0
        var taxTotalWithoutTax = 0.0
        var taxTotalValue = 0.0
        var taxTotalWithTax = 0.0

        sheet.vatMains.forEach { vatMain ->
            totalMatPrice += vatMain.totalMatPrice
            disAddValue += vatMain.disAddValue
            taxTotalWithoutTax += vatMain.taxTotalWithoutTax
            taxTotalValue += vatMain.taxTotalValue
            taxTotalWithTax += vatMain.taxTotalWithTax
        }

        return arrayOf(
            "", "المجاميع", PV.doubleFormat(disAddValue, 2),
            PV.doubleFormat(taxTotalWithoutTax, 2), PV.doubleFormat(taxTotalValue, 2),
            PV.doubleFormat(taxTotalWithTax, 2), "", "", "", ""
        ).toList()
    }


    /**
     * Builds a twelve-cell purchase row, including docBilNum, which sale rows omit. The row is
     * written to the sheet at sheetIndex, at the row number the caller read from its counter.
     */
    private fun executeTransactionWriteVatItem(
        vatMain: VatMain, atRow: Int
    ) {

        val rowData = listOf(
            vatMain.billNum.toString(),
            vatMain.billDate,
            PV.doubleFormat(vatMain.disAddValue, 2),
            PV.doubleFormat(vatMain.taxTotalWithoutTax, 2),
            PV.doubleFormat(vatMain.taxTotalValue, 2),
            PV.doubleFormat(vatMain.taxTotalWithTax, 2),
            vatMain.vatBillTypeName,
            vatMain.vatMatTypeName,
            vatMain.docBilNum,
            vatMain.accountName,
            vatMain.vatAccountNum,
            vatMain.sourceBilNum
        )

        writeRow(sheetIndex, ExcelWriter().createCells(rowData, atRow, false))

    }

    private fun executeTransactionWriteVatVatTypeTotalSummary(
        vatVatTypeTotal: VatTypeTotal
    ) = listOf(
        vatVatTypeTotal.name,
        PV.doubleFormat(vatVatTypeTotal.totalWithoutTax, 2),
        PV.doubleFormat(vatVatTypeTotal.vat, 2),
        PV.doubleFormat(vatVatTypeTotal.totalWithTax, 2)
    )

    /**
     * Builds an eleven-cell sale row: the purchase layout without docBilNum. From the account name
     * onward, columns therefore sit one place further left than on purchase sheets.
     */
    private fun executeTransactionWriteSaleItem(
        vatMain: VatMain, atRow: Int
    ) {
        val rowData = listOf(
            vatMain.billNum.toString(),
            vatMain.billDate,
            PV.doubleFormat(vatMain.disAddValue, 2),
            PV.doubleFormat(vatMain.taxTotalWithoutTax, 2),
            PV.doubleFormat(vatMain.taxTotalValue, 2),
            PV.doubleFormat(vatMain.taxTotalWithTax, 2),
            vatMain.vatBillTypeName,
            vatMain.vatMatTypeName,
            vatMain.accountName,
            vatMain.vatAccountNum,
            vatMain.sourceBilNum
        )

        writeRow(sheetIndex, ExcelWriter().createCells(rowData, atRow, false))

    }

    /**
     * Call this once per writer, since it creates the sheets and advances sheetIndex without
     * resetting it. Progress is reported only as 0 at the start and as finished at the end.
     */
    fun generate() {
        progressInterface.onFixProgress(0)

        createSheets()
        writeSheetSummaries()
        writeSaleSheets()
        writePurchaseSheets()
        writeSummarySheet()

        fitColumns()

        // The file content is written only here. The workbook is then closed, and onFixFinished
        // runs after both.
        workbook.write()
        workbook.close()
        progressInterface.onFixFinished()
        Log.e("excel_tag", " End")
    }


}
