/*
 * Pairs a where string with the showBalanceInDate flag as statement report settings.
 */
package app.pdfreport

data class StatementReportOption(val where: String, val showBalanceInDate: Boolean)
