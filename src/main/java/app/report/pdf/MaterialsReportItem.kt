package app.report.pdf

/**
 * One item of the stock report: id, item number (English name), name, quantity, unit, the price
 * as stored text, the price as a value, and the line total.
 */
class MaterialsReportItem(
    val id: Int,
    val itemNumber: String,
    val name: String,
    val quantity: String,
    val unit: String,
    val priceText: String,
    val priceValue: Double,
    val total: String
)
