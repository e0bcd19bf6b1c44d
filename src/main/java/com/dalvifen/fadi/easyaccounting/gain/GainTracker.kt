/*
 * Replays one material's movements in list order to cost each outgoing row, and writes changed
 * gain and cost back to tbl_bellItem. Types 1 and 18 add lots to stock. Sales (2) draw lots oldest
 * first, while returns (14, 17) and type 15 draw newest first. Reversals (13) undo recorded sales
 * and put their lots back. stock, sales and totalProfit carry state from one movement to the next,
 * so the list must be in chronological order.
 */
package com.dalvifen.fadi.easyaccounting.gain

import android.util.Log
import com.dalvifen.fadi.easyaccounting.Database

class GainTracker(
    private val movements: List<MatProfit>,
    private val database: Database?
) {
    /**
     * Each lot is a copy, so a draw that shrinks its qty leaves the movements list untouched.
     */
    private val stock = mutableListOf<MatProfit>() // cost = price (purchase)
    private val sales = mutableListOf<MatProfit>() // snapshot of each sale with its cost breakdown
    private var totalProfit = 0.0
    private var HelperLog = false

    fun process() {

        for (p in movements) {
            when (p.type) {
                1, 18 -> addStock(p)
                2 -> applySale(p)
                13 -> applyReversal(p)
                17, 14 -> applyReturn(p)
                15 -> consumeStock(p)
            }
        }
    }

    // ── Stock management ────────────────────────────────────────────────────
    private fun addStock(p: MatProfit) {
        stock.add(p.copy())
    }

    // ── Remove stock, newest first ──────────────────────────────────────────
    private fun consumeStock(p: MatProfit) {
        val costOfReturn = 0.0
        var remaining = p.qty
        // Iterating from the end draws the newest lot first. A lot that is used up is removed, a
        // larger one is reduced in place, and any shortfall is ignored.
        val it = stock.listIterator(stock.size)
        while (it.hasPrevious() && remaining > 0) {
            val cur = it.previous()
            if (cur.qty <= remaining) {
                remaining -= cur.qty
                it.remove()
            } else {
                cur.qty -= remaining
                remaining = 0.0
            }
        }

         // Only the cost is set, to zero; gain is written as the movement already holds it.
         persistUpdate(p.copy(cost = costOfReturn))
    }

    // ── Return: newest prior stock first ────────────────────────────────────
    private fun applyReturn(p: MatProfit) {
        val costOfReturn = 0.0
        var remaining = p.qty
        // Same newest-first draw as consumeStock, but summing qty times price. Example: with lots
        // 5 @ 10 then 2 @ 12, a return of 3 @ 15 takes 2 @ 12 and 1 @ 10, so cost is 34 and gain
        // is 45 - 34 = 11.
        val it = stock.listIterator(stock.size)
        var sumCost = 0.0
        while ((it.hasPrevious() && remaining > 0)) {
            val cur = it.previous()
            if (cur.qty <= remaining) {
                sumCost += cur.qty * cur.price
                remaining -= cur.qty
                it.remove()
            } else {
                sumCost += cur.price * remaining
                cur.qty -= remaining
                remaining = 0.0
            }
        }
        val sumSales = p.qty * p.price

        val profitOfReturn = sumSales - sumCost

        // Cost and gain are set on the caller's own object, but the row is written with this gain
        // and a zero cost.
        p.cost = sumCost
        p.gain = profitOfReturn
        totalProfit += profitOfReturn
        if (HelperLog) {
            Log.d(
                "gainCalc:",
                "Movement ID: ${p.id}, Remaining Qty after Return: $remaining, Cost of Return: $sumCost, Profit/Loss: $profitOfReturn"
            )
            Log.d("gainCalc:", "Total Profit: $totalProfit")
        }

        persistUpdate(p.copy(cost = costOfReturn))
    }

    private fun applySale(p: MatProfit) {
        var remaining = p.qty
        val pairsSend = java.util.ArrayList<Pair<Double, Double>>()
        // Draws from the front, oldest first, and records each (qty, price) taken so a reversal
        // can return exactly those lots. Example: with lots 5 @ 10 and 4 @ 12, a sale of 7 @ 15
        // takes 5 @ 10 and 2 @ 12 and leaves 2 @ 12, so cost is 74 and profit is 105 - 74 = 31.
        val it = stock.iterator()
        var sumCost = 0.0

        while (it.hasNext() && remaining > 0) {
            val cur = it.next()
            if (cur.qty <= remaining) {
                sumCost += cur.qty * cur.price
                pairsSend.add(Pair(cur.qty, cur.price))
                remaining -= cur.qty
                it.remove()
            } else {
                sumCost += cur.price * remaining
                pairsSend.add(Pair(remaining, cur.price))
                cur.qty -= remaining
                remaining = 0.0
            }
        }
        // Revenue uses the full qty, so any part that stock could not cover carries no cost.
        val sumSales =  p.qty * p.price

        sales.add(p.copy(cost = sumCost, costBreakdown = pairsSend))
        val profit = (sumSales) - sumCost
        totalProfit += profit

        if (HelperLog) {
            Log.d(
                "gainCalc:",
                "Movement ID: ${p.id}, Total Sale: $sumSales, Cost: $sumCost, Profit: $profit"
            )
            Log.d("gainCalc:", "Total Profit: $totalProfit")
        }
        persistUpdate(p.copy(gain = profit, cost = sumCost))
    }

    private fun applyReversal(p: MatProfit) {
        var remaining = p.qty
        val costList = java.util.ArrayList<Pair<Double, Double>>()

        // Walks sales newest first, and each breakdown from its end, so the lots taken last come
        // back first; inserting at index 0 keeps their order. Reversing 3 of the sale above takes
        // (2,12) and (1,10) for a cost of 34, and leaves that sale with [(4,10)].
        val it = sales.listIterator(sales.size)
        while (it.hasPrevious() && remaining > 0) {
            val sale = it.previous()
            val keep = java.util.ArrayList<Pair<Double, Double>>()
            val saleIt = sale.costBreakdown.listIterator(sale.costBreakdown.size)
            while (saleIt.hasPrevious()) {
                val entry = saleIt.previous()
                if (remaining > 0) {
                    if (entry.first <= remaining) {
                        costList.add(0, entry)
                        remaining -= entry.first
                    } else {
                        costList.add(0, Pair(remaining, entry.second))
                        keep.add(0, Pair(entry.first - remaining, entry.second))
                        remaining = 0.0
                    }

                } else {
                    keep.add(0, entry)
                }
            }
            // A fully reversed sale is dropped, so no later reversal can draw on it.
            if (keep.isNotEmpty()) sale.costBreakdown = keep
            else it.remove()
        }

        val sale: Double =
            (p.qty * p.price)
        val cost: Double = costList.map { i -> i.first * i.second }.sum()
        val revProfit: Double = sale - cost

        totalProfit -= revProfit
        if (HelperLog) {
            Log.d("gainCalc:", "Movement ID: ${p.id}, Cost: ${cost * -1}, Profit: ${revProfit * -1}")
            Log.d("gainCalc:", "Total Profit: $totalProfit")
        }

        // Gain and cost are stored negated, matching the amount removed from totalProfit.
        persistUpdate(p.copy(gain = revProfit * -1, cost = cost * -1))

        // إعادة المخزون
        stock.addAll(costList.map {
            // Restored lots go to the end of stock as type 1 with the reversal's id, so later
            // draws treat them as the newest.
            MatProfit(
                id = p.id,
                matId = p.matId,
                type = 1,
                qty = it.first,
                price = it.second
            )
        })
    }

    private fun persistUpdate(p: MatProfit) {
        database?.let {
            // Writes only when gain or cost differs from oldGain/oldCost, and never when database
            // is null.
            if (p.gain != p.oldGain || p.cost != p.oldCost)

        it.executeRaw("update tbl_bellItem set gain = ${p.gain} , cost = ${p.cost} where id = ${p.id}")
        }

    }
}
