package report

import model.Currency

/**
 * A list report to print as the report list screen shows it: the currency its values are in, a
 * note, the report's name, the column titles of the name and value columns, and the rows
 * (com.dalvifen.fadi.easyaccounting.ReportItem).
 */
class ReportRequest(
    val currency: Currency?,
    val note: String,
    val reportName: String,
    val title: String,
    val subtitle: String,
    val rows: List<Any?>
)
