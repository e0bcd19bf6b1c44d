package report

import cashflow.PagedItemsQuery
import model.Currency

/**
 * The cash movements list as the payments screen shows it: the debit and credit totals (texts as
 * displayed), the currency they are in and one row per entry.
 */
class ReportData(
    val totalDebit: String,
    val totalCredit: String,
    val currency: Currency?,
    val items: List<PagedItemsQuery>
)
