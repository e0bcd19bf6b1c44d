/*
 * Computes one material's profit figures from its movements, selecting them by numeric type code:
 * net sales, net purchases less returns, stock quantity, closing inventory value, cost of sales
 * and gross profit. calculate is the only public entry point and runs the private calculators in a
 * fixed order. It builds a MatProfitTotal, writes it to tbl_mat when sqlSink is present, and logs
 * the figures. The MatProfit objects in movements are shared state: the return and inventory steps
 * lower their qty in place, so any step that runs later sees the reduced quantities.
 */
package com.dalvifen.fadi.easyaccounting.gain

import android.util.Log
import com.dalvifen.fadi.easyaccounting.Database

class FifoProfitCalc(
    private val matId: Int,
    private var movements: List<MatProfit>,
    private val sqlSink: Database?
) {
    /**
     * Fixed at true, so calculate logs on every call.
     */
    private val logEnabled = true

    /** Helper class for remaining purchases in FIFO (highest price first). */
    private class RemainingQtyDesc : java.util.Comparator<MatProfit> {
        /**
         * Orders by descending price; used only before valuing closing stock, so the dearest
         * remaining layers are counted first.
         */
        override fun compare(a: MatProfit, b: MatProfit): Int =
            b.price.compareTo(a.price)
    }
    /** قيمة المخزون الحالي ب FIFO  */
    private fun calcClosingInventory(totalQtyInStock: Double): Double {
        // Zero or negative stock is valued at 0 without building any layers.
        if (totalQtyInStock <= 0) return 0.0

        val runningStock = mutableListOf<MatProfit>()

        // Only types 1 and 14 shape the layers: applyMovement adds type 1 and consumes stock for
        // type 14.
        val actualBuys = movements.filter { it.type == 1 || it.type == 14 }

        actualBuys.forEach { m ->
            applyMovement(m, runningStock)
        }

        // نرتب حسب السعر من الأعلى للأدنى
        if (runningStock.size > 1)
            runningStock.sortWith(RemainingQtyDesc())

        var remainingQtyToValue = totalQtyInStock
        var closingValue = 0.0

        // Example: 5 units in stock, layers 3 at 10 and 4 at 8 gives 3*10=30, then 2 of the next 4
        // at 8 adds 16, so 46.
        for (buy in runningStock) {
            if (buy.qty <= remainingQtyToValue) {
                closingValue += buy.qty * buy.price
                remainingQtyToValue -= buy.qty
            } else {
                closingValue += remainingQtyToValue * buy.price
                break
            }
        }

        return closingValue

    }

    /** قيمة المشتريات المرجعة باستخدام FIFO على الشراءات الحقيقية */
    private fun calcPurchaseReturns(): Double {
        var total = 0.0
        val purchaseReturns = movements.filter { it.type == 15 }
        // Returns are matched against type-1 buys in id order, oldest id first.
        val realBuys = movements.filter { it.type == 1 }.sortedWith(IdAsc())
        val runningBuys = java.util.ArrayList(realBuys)
        for (pr in purchaseReturns) {
            var qtyToReturn = pr.qty
            val iterator = runningBuys.iterator()
            // Example: buys of 2 at 5 and 3 at 6 against a return of 4 give 10, drop the first
            // buy, then add 2*6=12 and leave it 1 unit, for a total of 22. Any quantity beyond all
            // remaining buys adds nothing.
            while (iterator.hasNext() && qtyToReturn > 0) {
                val buy = iterator.next()
                if (buy.qty >= qtyToReturn) {
                    total += qtyToReturn * buy.price
                    buy.qty -= qtyToReturn
                    qtyToReturn = 0.0
                } else {
                    total += buy.qty * buy.price
                    qtyToReturn -= buy.qty
                    iterator.remove()
                }
            }
        }
        return total
    }


    /** صافي المشتريات */
    private fun calcNetPurchases(): Double {
        // Runs before calcPurchaseReturns, so it reads the original quantities. Each movement is
        // priced at its own price.
        val purchases = movements.filter { it.type == 1 || it.type == 18 }
            .sumOf { it.price * it.qty }
        val purchaseRet =
            movements.filter { it.type == 14 || it.type == 17 }.sumOf { it.price * it.qty }
        return purchases - purchaseRet
    }

    private fun calcNetSales(): Double {
        // Type 2 adds to sales and type 13 subtracts.
        val saleIn = movements.filter { it.type == 2 }.sumOf { it.price * it.qty }
        val saleOut = movements.filter { it.type == 13 }.sumOf { it.price * it.qty }
        return saleIn - saleOut
    }

    private fun calcQtyInStock(): Double {
        val inQty = movements.filter {
            it.type == 1 || it.type == 13 || it.type == 18
        }.sumOf { it.qty }

        val outQty = movements.filter {
            it.type == 2 || it.type == 14 || it.type == 17
        }.sumOf { it.qty }
        // Can be negative; calcClosingInventory then returns 0.
        return inQty - outQty
    }

    /** Helper class for consuming stock in FIFO (lowest price first). */
    private class RemainingQtyAsc : java.util.Comparator<MatProfit> {
        override fun compare(a: MatProfit, b: MatProfit): Int =
            a.price.compareTo(b.price)
    }
    private class IdAsc : java.util.Comparator<MatProfit> {
        override fun compare(a: MatProfit, b: MatProfit): Int =
            a.id.compareTo(b.id)
    }



    /** helper داخلي لتطبيق حركة واحدة على runningStock */
    private fun applyMovement(movement: MatProfit, runningStock: MutableList<MatProfit>) {
        // Movements of any other type leave the list unchanged.
        if (movement.type == 1) {
            runningStock.add(movement)
        } else if (movement.type == 14) {
            var qtyToSell = movement.qty
            if (runningStock.size > 1)
                // Cheapest layers are consumed first; a layer only partly used keeps its reduced
                // qty on the shared object.
                runningStock.sortWith(RemainingQtyAsc())

            val iterator = runningStock.iterator()
            while (iterator.hasNext() && qtyToSell > 0) {
                val buy = iterator.next()
                if (buy.qty <= qtyToSell) {
                    qtyToSell -= buy.qty
                    iterator.remove()
                } else {
                    buy.qty -= qtyToSell
                    qtyToSell = 0.0
                }
            }
        }
    }
    private fun saveResult(result: MatProfitTotal) {
        val q = """
            update tbl_mat set 
            inventory = ${result.closingInventory},
            net_sale = ${result.netSales},
            net_purchase = ${result.netPurchases},
            qty_in_stock = ${result.qtyInStock},
            cost_sale = ${result.costOfSales},
            profit = ${result.grossProfit}
            where id = ${result.matId}
        """.trimIndent()
        // With a null sqlSink nothing is written, but the result is still returned.
        sqlSink?.executeRaw(q)
    }
    // دالة رئيسية
    fun calculate(): MatProfitTotal {

        val netSales = calcNetSales()

        val purchases = calcNetPurchases()

        val purRet = calcPurchaseReturns()

        // Subtracts the FIFO cost of type-15 returns from purchases, which has already taken off
        // types 14 and 17.
        val netPurchases = purchases - purRet //  بعد طرح المرتجعات

        val qtyInStock = calcQtyInStock()

        val closingInventory = calcClosingInventory(qtyInStock)

        // A non-positive inventory counts as 0. Example: net purchases 100 and inventory 46 give a
        // cost of 54.
        val costOfSales =  netPurchases - (if (closingInventory > 0) closingInventory else 0.0)


        val grossProfit = netSales - costOfSales

        val result = MatProfitTotal(
            matId = matId,
            netSales = netSales,
            netPurchases = netPurchases,
            qtyInStock = qtyInStock,
            closingInventory =  closingInventory,
            costOfSales = costOfSales,
            grossProfit = grossProfit,
        )
        saveResult(result)
        if (logEnabled) {
            Log.d("gainCalc:", "Net Sales: $netSales")
            Log.d("gainCalc:", "Cost of Purchases: $netPurchases")
            Log.d("gainCalc:", "Closing Inventory: $closingInventory")
            Log.d("gainCalc:", "qtyInStock: $qtyInStock")
            Log.d("gainCalc:", "Cost of Sales: $costOfSales")
            Log.i("gainCalc:", "Total Profit A: $grossProfit")
            Log.i("gainCalc:", "===================")
        }
        return result

    }

}
