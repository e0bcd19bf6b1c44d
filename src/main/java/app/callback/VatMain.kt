/*
 * Flat, read-only record of one bill as used for VAT. It holds the bill's number, type, date and
 * account, its tax type and amounts with and without tax, the discount or addition value and final
 * total, and the ids and names of its material, bill and VAT types.
 */
package app.callback

import com.dalvifen.fadi.easyaccounting.bells.TaxType

data class VatMain(
    val billNum: Int,
    val billType: Int,
    val billDate: String,
    val vatAccountNum: String,
    val accountName: String,
    val billId: Int,
    val taxType: TaxType,
    val taxValue: Int,
    val taxTotalWithoutTax: Double,
    val taxTotalWithTax: Double,
    val taxTotalValue: Double,
    val totalMatPrice: Double,
    val disAddValue: Double,
    val finalTotal: Double,
    val vatMatTypeId: Int,
    val vatMatTypeName: String,
    val vatBillTypeId: Int,
    val vatEffect: Double,
    val vatBillTypeName: String,
    val vatTypeId: Int,
    val vatTypeName: String,
    val docBilNum: String,
    val sourceBilNum: String,
    val isSale: Boolean
)
