/*
 * Running VAT totals per VAT type; amounts mutable, identity fields fixed.
 */
package app.callback

data class VatTypeTotal(
    var taxValue: Double,
    var totalWithoutTax: Double,
    var totalWithTax: Double,
    var vat: Double,
    val name: String,
    val vatValue: Double,
    val vatTypeId: Int
)
