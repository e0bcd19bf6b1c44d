package summary

import model.Currency
import model.MatItem

/**
 * The bill totals report as the totals screen shows it: sales, quantity sold, purchases and returns,
 * quantity bought and returned (texts as displayed), the currency, the period and one row per bill.
 */
class SummaryReportData(
    val totalInValue: String,
    val totalInQty: String,
    val totalOutValue: String,
    val totalOutQty: String,
    val currency: Currency?,
    val period: String,
    val items: List<MatItem>
)
