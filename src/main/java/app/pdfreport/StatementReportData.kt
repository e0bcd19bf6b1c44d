/*
 * Bundles an account's statement for a PDF report; only balanceBefore is numeric, and the other
 * figures arrive as preformatted strings.
 */
package app.pdfreport

import model.Account

data class StatementReportData(
    val account: Account,
    val balanceBefore: Double,
    val curSymbol: String,
    val date: String,
    val balanceAll: String,
    val sumDebit: String,
    val sumCredit: String,
    val items: List<StatementReportDataItem>
)
