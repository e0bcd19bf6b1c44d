package com.dalvifen.fadi.easyaccounting.gain

/**
 * Summary result of the calculation.
 */
data class MatProfitTotal(
    val matId: Int,

    // Sales
    val netSales: Double?,   // NetSale

    // Purchases
    val netPurchases: Double?,  // NetPurchase

    // Quantities
    val qtyInStock: Double?,        // qty in stock

    // Inventory
    val closingInventory: Double?,    // inventory

    // COGS
    val costOfSales: Double?,   // CogsSold

    // Gross profit
    val grossProfit: Double?,    // GrossProfit
    val damageValue: Double? = 0.0
)
