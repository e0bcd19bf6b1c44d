/*
 * Inserts each material on an IO coroutine in GlobalScope and posts SUCCESS to the listener on the
 * main thread after every insert, so the listener fires once per item and never for an empty list.
 */
package com.dalvifen.fadi.easyaccounting

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.Material

class CoEngine {

    // Function to import materials
    fun importMaterials(source: List<Material>, listener: ProcessResultListener) {
        GlobalScope.launch(Dispatchers.IO) {
            source.forEach {
                it.insertWithDefaults()
                withContext(Dispatchers.Main) {
                    listener.onResult(ProcessResult.SUCCESS)
                }
            }

        }
    }

}
