/*
 * Maps gain report types to title string resources and parses short tag strings into those types.
 */
package pdf.gainreport

import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.pdfreports.gain.GainReportType

fun getReportTitleRes(type: GainReportType): Int =
    when (type) {
        GainReportType.CUSTOMER -> R.string.sales_Statement_report
        GainReportType.CATEGORY -> R.string.daily_profits_report
        GainReportType.MATERIAL -> R.string.report_on_sales_of_materials
        GainReportType.BILL -> R.string.gains_and_losses_statement
    }

/**
 * Matching is exact and case-sensitive, so any tag not listed, such as "Mat", yields MATERIAL, the
 * same as "mat".
 */
fun reportTypeFromTag(type: String) =
    when (type) {
        "account" -> GainReportType.CUSTOMER
        "parent" -> GainReportType.CATEGORY
        "mat" -> GainReportType.MATERIAL
        "bell" -> GainReportType.BILL
        else -> GainReportType.MATERIAL
    }
