/*
 * One movement of a material: a type code, a unit price and a mutable qty that FIFO code lowers in
 * place. oldGain and oldCost default to the initial gain and cost.
 */
package com.dalvifen.fadi.easyaccounting.gain

data class MatProfit(
    val id: Int,
    val matId: Int,
    val type: Int,
    var qty: Double,
    val price: Double,
    var gain: Double = 0.0,
    val oldGain: Double = gain,
    var cost: Double = 0.0,
    val oldCost: Double = cost,
    var remainingQty: Double = 0.0,
    var costBreakdown: MutableList<Pair<Double, Double>> = mutableListOf()
)
