/*
 * Writes imported purchase and sale prices into tbl_mat on a background coroutine, with one UPDATE
 * per item. unitOrder picks the column pair: 1 updates prop3 and u1_price, 2 updates prop4 and
 * u2_price, and 3 updates prop5 and u3_price. onProgress runs after each item and onFinish runs
 * once on the main thread.
 */
package com.dalvifen.fadi.easyaccounting.pricespkg

import android.content.Context
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PriceImportController(private val context: Context) {

    fun importData(
        items: List<PriceImportItem>,
        onProgress: (Int) -> Unit,
        onFinish: () -> Unit
    ) {

        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {

            items.forEachIndexed { index, item ->

                val query = when (item.unitOrder) {
                    1 -> {
                        // A zero price keeps its column by assigning the column to itself. For
                        // example, unitOrder 2 with purchase 0.0 and sale 5.0 sets prop4 = prop4
                        // and u2_price = 5.0.
                        if (item.matPurchasePrice != 0.0||item.matSalePrice !=0.0)
                            "UPDATE tbl_mat SET " +
                                    "prop3 = ${if (item.matPurchasePrice == 0.0) "prop3" else item.matPurchasePrice}, " +
                                    "u1_price = ${if (item.matSalePrice == 0.0) "u1_price" else item.matSalePrice} " +
                                    "WHERE id = ${item.matId}"
                        else ""
                    }
                    2 -> {
                        if (item.matPurchasePrice != 0.0||item.matSalePrice !=0.0)
                            "UPDATE tbl_mat SET " +
                                    "prop4 = ${if (item.matPurchasePrice == 0.0) "prop4" else item.matPurchasePrice}, " +
                                    "u2_price = ${if (item.matSalePrice == 0.0) "u2_price" else item.matSalePrice} " +
                                    "WHERE id = ${item.matId}"
                        else ""
                    }
                    3 -> {
                        if (item.matPurchasePrice != 0.0||item.matSalePrice !=0.0)
                            "UPDATE tbl_mat SET " +
                                    "prop5 = ${if (item.matPurchasePrice == 0.0) "prop5" else item.matPurchasePrice}, " +
                                    "u3_price = ${if (item.matSalePrice == 0.0) "u3_price" else item.matSalePrice} " +
                                    "WHERE id = ${item.matId}"
                        else ""
                    }
                    else -> ""
                }

               // An empty query comes from both prices being zero or from a unitOrder outside 1 to
               // 3. It skips the database but still counts for progress.
               if (query.isNotEmpty()) {
                   DatabaseHelper.getInstance(context).database.execute(query)
               }

                // Called on the IO thread with the zero-based index, so any UI update needs its
                // own switch to the main thread.
                onProgress(index)
            }

            withContext(kotlinx.coroutines.Dispatchers.Main) {
                onFinish()
            }
        }
    }
}
