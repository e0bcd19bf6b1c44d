package pdf.gainreport

import com.dalvifen.fadi.easyaccounting.pdfreports.gain.GainReportType

/**
 * Holds one gain report's amounts as preformatted strings, along with its name, date and type and
 * its untyped row items.
 */
data class GainReportData(
    val saleGain: String,
    val incomeGain: String,
    val totalGain: String,
    val expenses: String,
    val netGain: String,
    val reportName: String,
    val reportDate: String,
    val reportType: GainReportType,
    val items: List<Any>
)
