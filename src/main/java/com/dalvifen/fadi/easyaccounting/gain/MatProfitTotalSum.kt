package com.dalvifen.fadi.easyaccounting.gain

/**
 * Totals over all of tbl_mat, without matId or qtyInStock.
 */
data class MatProfitTotalSum(
    // Sales
    val netSales: Double?,   // NetSale

    // Purchases
    val netPurchases: Double?,  // NetPurchase

    // Inventory
    val closingInventory: Double?,    // inventory

    // COGS
    val costOfSales: Double?,   // CogsSold

    // Gross profit
    val grossProfit: Double?,    // GrossProfit
    val damageValue: Double? = 0.0
)
