/*
 * Finds materials sold on bills of type 2 or 12, recomputes and saves each one's profit, and
 * reports progress through a ResultCallback. repairGains reads the material ids on the calling
 * thread, then either passes them to calculateGains or reports an empty run at once.
 * calculateGains processes the ids one by one on an IO coroutine. For each id, calcGain runs
 * MatProfitCalculator and then signals onResult. onItems is sent once at the end.
 */
package com.dalvifen.fadi.easyaccounting.gain

import android.content.Context
import android.util.Log
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.ResultCallback
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GainCalc(private val appContext: Context) : GainDataSource {

    /**
     * The same list is passed to onItems on both the empty path and the coroutine path.
     */
    private val resultList = ArrayList<String>()

    override fun repairGains(
        recalculateAll: Boolean,
        callback: ResultCallback?,
    ): List<String> {
        val matList: MutableList<String> = mutableListOf()
        // When recalculating everything, take all sold materials; otherwise only those without a gain yet
        val query = if (recalculateAll) {
            "select distinct mat from tbl_bellItem as tbellitem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tbellitem.Bell\n" +
            "where   ( type = 2 or type = 12)"
        } else {
            "select distinct mat from tbl_bellItem as tbellitem \n" +
                    "inner join tbl_bell as tbell on tbell.ID = tbellitem.Bell\n" +
                    "where gain is  null and  ( type = 2 or type = 12)"
        }

        DatabaseHelper.getInstance(appContext).database.rawQuery(query)
            ?.use { cursor ->
                try {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast) {
                            val matId = cursor.getString(cursor.getColumnIndexOrThrow("Mat"))
                            matList.add(matId)
                            cursor.moveToNext()
                        }
                    }
                } catch (e: java.lang.Exception) {
                    PV.reportError(e.toString())
                }
                if (matList.size > 0) {
                     calculateGains(matList,callback)
                }
                // With no ids, no coroutine starts. The callback gets a blank id with size 1, then
                // onItems, so it is still notified.
                if (matList.size == 0) {
                    callback?.onResult("", 1)
                    callback?.onItems(resultList)
                }

            }
        return matList
    }

    override fun calculateGains(
        matIds: List<String>,
        callback: ResultCallback?
    ) {
        try {
            val matList: MutableList<String> = mutableListOf()
            // The ids are copied into a new list before the coroutine iterates over them.
            matList.addAll(matIds)
            Log.d("GainCalcMethod", "calcNew: ${matList.size}")
            // Gains are computed on a coroutine, so repairGains returns the material ids before
            // any gain is saved. Results arrive only through the callback.
            GlobalScope.launch(Dispatchers.IO) {
                matList.forEach {
                    // The total count goes with every call, so for three ids each onResult carries
                    // size 3.
                    calcGain(it, matIds.size, callback)
                }
                callback?.onItems(resultList)
            }

        } catch (e: java.lang.Exception) {
        }
    }

    private fun calcGain(matIdText: String, size: Int, callback: ResultCallback?) {
        // The id text from the cursor is parsed here, so each id must be numeric.
        val matId = matIdText.toInt()
        MatProfitCalculator(matId, appContext).computeAndSave()
        callback?.onResult(matIdText, size)
    }

}
