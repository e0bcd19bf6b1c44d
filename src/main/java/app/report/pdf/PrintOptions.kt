package app.report.pdf

/**
 * What the stock report prints, as chosen in the store print dialog. The report writer reads the
 * same choices through the is...Shown names; the line price comes from the sale price of the first
 * unit unless the cost is chosen.
 */
data class PrintOptions(
    val includeItems: Boolean = true,
    val title: String = "",
    val includePrice: Boolean = true,
    val includeQuantity: Boolean = true,
    val includeTotal: Boolean = true,
    val includeBarcode: Boolean = false,
    val includeCost: Boolean = false,
    val includeDiscount: Boolean = false,
    val includeUnit: Boolean = true,
    val detailed: Boolean = false,
) {
    val isDetailsEnabled: Boolean get() = detailed
    val isImageShown: Boolean get() = includeItems
    val isTotalShown: Boolean get() = includeTotal
    val isPriceShown: Boolean get() = includePrice
    val isQuantityShown: Boolean get() = includeQuantity
    val isUnitShown: Boolean get() = includeUnit
    val isPriceValueUsed: Boolean get() = useUnitPrice()
    val isTotalQuantityShown: Boolean get() = includeQuantity && includeTotal
    val isTotalPriceShown: Boolean get() = includePrice && includeTotal

    /** True when line prices use the first unit's sale price instead of the last cost. */
    fun useUnitPrice(): Boolean = !includeCost
}
