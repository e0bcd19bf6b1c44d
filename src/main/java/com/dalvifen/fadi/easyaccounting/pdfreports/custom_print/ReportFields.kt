/*
 * Pairs a report with the options the dialog lists for it.
 */
package com.dalvifen.fadi.easyaccounting.pdfreports.custom_print

data class ReportFields(
    val report: CustomReport,
    val fields: List<CustomPrintOption>
)
