/*
 * Starts a main-dispatcher coroutine that switches to the IO dispatcher to call
 * BellHelper.requireNonNullInstance with a null argument.
 */
package com.dalvifen.fadi.easyaccounting.bells

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BillSaveController {


    fun save() {
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                BellHelper.requireNonNullInstance(null)
            }
        }
    }

}
