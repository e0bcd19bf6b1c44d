/*
 * Mutable VAT type with an integer valValue and sale/purchase default flags.
 */
package app.callback

data class VatType(
    var id: Int = 0,
    var name: String,
    var valValue: Int,

    var isSaleDefault: Boolean = false,
    var isPurchDefault: Boolean = false,
    var isHidden: Boolean = false,
)
