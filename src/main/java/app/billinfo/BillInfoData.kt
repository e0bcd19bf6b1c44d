package app.billinfo

/**
 * Data model for bill information
 */
data class BillInfoData(val label: String, val value: String)
