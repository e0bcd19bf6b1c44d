package barcodereport

/**
 * What one barcode label shows: the item's name, the company, the unit, the code and the price
 * (all display texts; an empty unit or a price of "" or "0" is left off the label).
 */
data class BarcodeReportData(
    val matName: String,
    val companyName: String,
    val unitName: String,
    val barcode: String,
    val price: String
)
