/*
 * One statement row for the PDF report; every field, amounts included, is an already formatted
 * string.
 */
package app.pdfreport

data class StatementReportDataItem(
    val rowNumber: String,
    val date: String,
    val typeName: String,
    val itemNum: String,
    val debit: String,
    val credit: String,
    val balance: String,
    val note: String
)
