package report

import cashflow.PagedItemsQuery
import model.Currency
import model.LedgerRow

/**
 * A list report as ReportExporter prints it: either the cash movements list as the payments
 * screen shows it (the debit and credit totals as displayed, their currency and one row per
 * entry), or the debts list of the balances screen (its title and one row per account).
 */
class ReportData @JvmOverloads constructor(
    val totalDebit: String,
    val totalCredit: String,
    val currency: Currency?,
    val items: List<PagedItemsQuery>,
    val title: String = "",
    val balances: List<LedgerRow> = emptyList()
) {
    constructor(title: String, note: String, totalDebit: String, totalCredit: String, balances: List<LedgerRow>) :
            this(totalDebit, totalCredit, null, emptyList(), if (note.isEmpty()) title else "$title $note", balances)
}
