package currency

import app.callback.VatBillType
import app.callback.VatType
import app.vat.VatBillTypeRepository
import vatdefaults.DefaultVatTypes

/**
 * The default VAT type and VAT bill type that a bill of each kind gets when its VAT data is repaired.
 * Sales take the sale default VAT type, purchases the purchase default; a bill type is the default one
 * under that VAT type (else its first), or id -1 when none exists.
 */
object CurrencyHelper {
    fun saleVatType(): VatType = DefaultVatTypes.salesVatType()

    fun materialVatType(): VatType = DefaultVatTypes.purchaseVatType()

    fun cashSaleBillVatType(): VatBillType = billTypeOf(saleVatType())

    fun creditSaleBillVatType(): VatBillType = billTypeOf(saleVatType())

    fun saleBillVatType(): VatBillType = billTypeOf(saleVatType())

    fun cashPurchaseBillVatType(): VatBillType = billTypeOf(materialVatType())

    fun creditPurchaseBillVatType(): VatBillType = billTypeOf(materialVatType())

    fun materialBillVatType(): VatBillType = billTypeOf(materialVatType())

    fun otherBillVatType(): VatBillType = billTypeOf(materialVatType())

    private fun billTypeOf(vatType: VatType): VatBillType {
        val underType = VatBillTypeRepository().getAll().filter { it.vatType.id == vatType.id }
        return underType.firstOrNull { it.isDefault } ?: underType.firstOrNull()
            ?: VatBillType(id = -1, name = "", vatType = vatType)
    }
}
