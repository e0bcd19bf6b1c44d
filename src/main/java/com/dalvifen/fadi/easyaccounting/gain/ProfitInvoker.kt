/*
 * Loads profit data away from the caller's thread. Each function launches a new coroutine on
 * Dispatchers.IO, calls onStart, does the work through ProfitRepository or MatProfitCalculator,
 * and then passes the result to onFinished. Both callbacks run on the IO dispatcher, so UI callers
 * must switch threads themselves.
 */
package com.dalvifen.fadi.easyaccounting.gain

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ProfitInvoker {
    fun loadMatProfitTotals(
        context: Context,
        currentReport: String,
        onStart: () -> Unit,
        onFinished: (List<GainRow>) -> Unit
    ) {
        val helper = ProfitRepository(context)
        CoroutineScope(Dispatchers.IO).launch {
            onStart()
            // Only the exact string "parent" picks the rows grouped by parent; any other value
            // lists the plain rows.
            val res = if (currentReport == "parent") {
                helper.listProfitByParent()
            } else {
                helper.listProfitRows()
            }
            onFinished(res)
        }
    }

    fun loadProfit(
        context: Context,
        matId: Int,
        onStart: () -> Unit,
        onFinished: (MatProfitTotal) -> Unit
    ){
        val controller =
            MatProfitCalculator(
                matId = matId,
                context = context
            )

        CoroutineScope(Dispatchers.IO).launch {
            onStart()
            val result = controller.getOrCompute()
            onFinished(result)
        }
    }

}
