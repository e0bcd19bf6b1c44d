/*
 * Pairs a string resource id with its group and optional override text.
 */
package labels

data class LabelItem(
    val intRes: Int,
    val labelItemGroup: LabelItemGroup,
    val displayValue: String? = null
)
