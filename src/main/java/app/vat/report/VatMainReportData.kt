/*
 * Bundles the output file info, the per-type sheets and the sale and purchase totals that
 * VatReportWriter turns into one workbook.
 */
package app.vat.report

import app.callback.VatTypeTotal
import app.excel.ExcelDocInfo

data class VatMainReportData(
    val excelDocInfo: ExcelDocInfo,
    val sheets: List<VatMainReportSheet>,
    val totalsDataPurch: List<VatTypeTotal>,
    val totalsDataSale: List<VatTypeTotal>
)
