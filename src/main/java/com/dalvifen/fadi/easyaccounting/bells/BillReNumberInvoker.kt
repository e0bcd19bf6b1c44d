/*
 * Runs BillRenumberer.renumberBills in a new IO-dispatcher coroutine, calling onStart before and
 * onFinished with its result after; both callbacks run on the IO thread.
 */
package com.dalvifen.fadi.easyaccounting.bells

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object BillReNumberInvoker {

    fun reNumberBills(context: Context, onStart: () -> Unit, onFinished: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            onStart()
            val renumberer = BillRenumberer(context)
            val success = renumberer.renumberBills()
            onFinished(success)
        }
    }

}
