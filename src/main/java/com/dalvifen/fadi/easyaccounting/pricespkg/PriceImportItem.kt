/*
 * Holds one imported price row for a material and unit: its ids, unit order, name, and purchase
 * and sale prices.
 */
package com.dalvifen.fadi.easyaccounting.pricespkg

// Data class to hold all price import information
data class PriceImportItem (
    val matId: Int,
    val unitId: Int,
    val unitOrder : Int,
    val matName: String,
    val matPurchasePrice: Double,
    val matSalePrice: Double
) {
    /**
     * Lists every constructor field in declaration order.
     */
    override fun toString(): String {
        return "PriceImportItem(matId=$matId, unitID=$unitId, unitOrder=$unitOrder, matName=$matName, " +
                "matPurchasePrice=$matPurchasePrice, matSalePrice=$matSalePrice)"
    }
}
