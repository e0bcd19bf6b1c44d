/*
 * Mutable record of a material type with default and hidden flags.
 */
package app.callback

data class VatMatType(
    var id: Int = 0,
    var name: String,
    var isDefault: Boolean = false,
    var isHidden: Boolean = false
)
