package app.report.pdf

import model.Currency

/**
 * The stock report: the currency it is shown in (its name heads the report), the print options,
 * the total value as shown, the total quantity and one row per item.
 */
class MaterialsReportData(
    private val currency: Currency?,
    val options: PrintOptions,
    val totalPrice: String,
    val totalQuantity: Double,
    val items: List<MaterialsReportItem>
) {
    val header: Header
        get() = Header(currency?.name ?: "")

    class Header(@JvmField val title: String)
}
