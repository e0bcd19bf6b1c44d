/*
 * Describes one workbook sheet: its VAT type, its name, an optional header line, optional column
 * titles, and the VatMain rows to list.
 */
package app.vat.report

import app.callback.VatMain
import app.callback.VatType

data class VatMainReportSheet(
    val vatType: VatType,
    val sheetName: String,
    val sheetHeader: String?,
    val columnsNames: List<String>?,
    val vatMains: List<VatMain>
)
