/*
 * Mutable record of a bill type, with its linked VAT type.
 */
package app.callback

data class VatBillType(
    var id: Int = 0,
    var name: String,
    var isDefault: Boolean = false,
    var vatType: VatType,
    var isHidden: Boolean = false
)
