package app.report

import quarevo.QuareVo
import quarevo.SearchQuareVoParameter
import quarevo.SumPriceByType

/**
 * What the items-by-account PDF prints: the account (details), the period, one row per material,
 * the totals per bill type and the search that produced them.
 */
class ReportData(
    val details: String,
    val period: String,
    val items: List<QuareVo>,
    val sums: List<SumPriceByType>,
    val parameter: SearchQuareVoParameter
)
