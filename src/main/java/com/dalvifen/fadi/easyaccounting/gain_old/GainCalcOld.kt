/*
 * Recomputes cost and gain for every row of each given material and writes changes to tbl_bellItem
 * on a background coroutine. repairGains picks the materials, and calculateGains runs calcMaterial
 * over them one after another, then hands the collected bell ids to onItems. calcMaterial splits a
 * material's rows into incoming lots (types 1, 13, 18) and outgoing rows. It costs the outgoing
 * rows first-in-first-out through consumeFifo, and then reprices type 13 rows in SQL.
 */
package com.dalvifen.fadi.easyaccounting.gain_old

import android.content.Context
import android.util.Log
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.ResultCallback
import com.dalvifen.fadi.easyaccounting.gain.GainDataSource
import java.util.AbstractMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import model.Totals

class GainCalcOld(private val context: Context) : GainDataSource {
    /**
     * Bell ids of written rows, re-sorted after each add; nothing here clears the list, so ids
     * build up across calls, duplicates included.
     */
    private val results = arrayListOf<Int>()

    override fun calculateGains(mats: List<String>, callback: ResultCallback?) {
        try {

            // The loop runs over a copy, but matCount reads mats.size at the moment each material
            // is processed.
            val copy = arrayListOf<String>()
            copy.addAll(mats)
            Log.d("GainCalcMethod", "calcOld: " + copy.size)

            // Returns at once. The try covers only starting the coroutine; a material's own
            // failures are logged inside calcMaterial. onItems fires once, after the last
            // material.
            GlobalScope.launch(Dispatchers.IO) {
                copy.forEach {
                    calcMaterial(it, mats.size, callback)
                }

                callback?.onItems(results)

            }


        } catch (e: Exception) {

        }

    }


    override fun repairGains(
        recalculateAll: Boolean,
        callback: ResultCallback?
    ): List<String> {
        val rowsList = arrayListOf<String>()
        try {
            // By default this selects only materials with a type 2 or 12 row whose gain is still
            // null. recalculateAll selects every such material regardless of gain.
            var query =
                "select distinct mat from tbl_bellItem as tbellitem \n" +
                        "inner join tbl_bell as tbell on tbell.ID = tbellitem.Bell\n" +
                        "where gain is  null and  ( type = 2 or type = 12)"
            if (recalculateAll)
                query =
                    "select distinct mat from tbl_bellItem as tbellitem \n" +
                            "inner join tbl_bell as tbell on tbell.ID = tbellitem.Bell\n" +
                            "where   ( type = 2 or type = 12)"


            val ds = DatabaseHelper.getInstance(context).database

            val bellItemCursor = ds.rawQuery(query)
            if (bellItemCursor.moveToFirst()) {
                while (!bellItemCursor.isAfterLast) {
                    val mat = bellItemCursor.getString(bellItemCursor.getColumnIndexOrThrow("Mat"))

                    rowsList.add(mat)
                    bellItemCursor.moveToNext()
                }
            }
            bellItemCursor.close()
        } catch (_e: Exception) {
            // A failed query is logged, and any materials read before the failure are still
            // processed.
            PV.logError(_e.toString())
        }
        // Calculation runs in the background, so the list is returned before any gain is
        // recomputed; with no materials, onResult is called right away instead.
        if (rowsList.size > 0) {

            calculateGains(rowsList, callback)
        }
        if (rowsList.size == 0)
            callback?.onResult("", 1)

        return rowsList
    }

    private fun calcMaterial(mat: String, matCount: Int, callback: ResultCallback?) {
        var outItem: MutableList<Totals> = arrayListOf()
        var inItem: MutableList<Totals> = arrayListOf()
        var createItem: MutableList<Totals> = arrayListOf()
        var qtyItem: Totals? = null
        var query = GainQuery(context)
        var totalGain = 0.0

        try {


            // Rows arrive in date and time order, which the first-in-first-out pass below relies
            // on; mat is inlined into the SQL text.
            val qtyQuery =
                String.format(
                    "select id ,type, qty,price,gain,tax ,price_without_tax ,cost ,matName as name ,bell from tbl_qty  where mat = %1\$s   order by date ,time",
                    mat
                )
            var ds = DatabaseHelper.getInstance(context).database

            val qtyCursor = ds.rawQuery(qtyQuery)
            try {
            if (qtyCursor.moveToFirst()) {
                while (!qtyCursor.isAfterLast) {
                    val ls = Totals()

                    // Totals fields are reused as follows. maxValue is the quantity still
                    // unconsumed and scale keeps the original qty. weight and offset both hold the
                    // stored gain, and rate holds the stored cost. total is tax, last is type,
                    // index is bell, first is row id and count is the material number.
                    ls.maxValue = qtyCursor.getDouble(qtyCursor.getColumnIndexOrThrow("qty"))
                    ls.scale = qtyCursor.getDouble(qtyCursor.getColumnIndexOrThrow("qty"))
                    ls.weight = qtyCursor.getDouble(qtyCursor.getColumnIndexOrThrow("gain"))
                    ls.offset = qtyCursor.getDouble(qtyCursor.getColumnIndexOrThrow("gain"))
                    ls.rate = qtyCursor.getDouble(qtyCursor.getColumnIndexOrThrow("cost"))
                    ls.total = qtyCursor.getDouble(qtyCursor.getColumnIndexOrThrow("tax"))
                    ls.last = qtyCursor.getInt(qtyCursor.getColumnIndexOrThrow("type"))
                    ls.label = qtyCursor.getString(qtyCursor.getColumnIndexOrThrow("name"))
                    ls.index = qtyCursor.getInt(qtyCursor.getColumnIndexOrThrow("bell"))
                    // A non-numeric mat throws here: the cursor is still closed, the outer catch
                    // logs the error and skips the material, and onResult is still called.
                    ls.count = mat.toInt()

                    ls.average =
                        if (ls.total == 0.0) qtyCursor.getDouble(qtyCursor.getColumnIndexOrThrow("price")) else qtyCursor.getDouble(
                            qtyCursor.getColumnIndexOrThrow("price_without_tax")
                        )
                    ls.first = qtyCursor.getInt(qtyCursor.getColumnIndexOrThrow("ID"))
                    // qtyItem ends as the last type 1 row read. Type 13 rows are also copied for
                    // repricing, because consumeFifo shrinks maxValue on the lot itself.
                    if (ls.last == 1 || ls.last == 13 || ls.last == 18) {
                        inItem.add(ls)
                        if (ls.last == 1)
                            qtyItem = ls
                    } else outItem.add(ls)
                    if (ls.last == 13)
                        createItem.add(copyItem(ls))

                    qtyCursor.moveToNext()
                }
            }
            } finally {
                qtyCursor.close()
            }
            ds = DatabaseHelper.getInstance(context).database

            // Outgoing rows are costed in date order against whatever lots remain, so earlier rows
            // take older lots.
            for (item in outItem) {
                if (inItem.size > 0) {
                    var totalAmount = item.maxValue
                    // consumeFifo shrinks inItem in place; a shortfall leaves part of the quantity
                    // uncosted.
                    var cost = consumeFifo(inItem, totalAmount)
                    var totalPrice = totalAmount * item.average
                    inItem = cost.key
                    var total = cost.value
                    item.ratio = total
                    var tr = totalPrice - total

                    // totalGain takes tr before the type 15 override. For type 15, the stored gain
                    // becomes the negated sale value and that value is added to query.subtotal,
                    // while the cost stays as computed.
                    totalGain += tr
                    if (item.last == 15) {
                        tr = totalPrice * -1
                        query.subtotal += totalPrice
                    }
                    // Only rows whose gain or cost changed are written and reported.
                    if (tr != item.offset || total != item.rate) {
                        val updateQuery =
                            String.format(
                                "update tbl_bellItem set gain = %1\$s , cost = %2\$s where id = %3\$s ",
                                tr, total, item.first
                            )
                        ds.executeRaw(updateQuery)
                        results.add(item.index)
                        results.sort()

                    }


                } else {
                    // With no lots left, the row gets cost 0 and the whole sale value as gain,
                    // negated for type 15; only the gain is compared with the stored one.
                    var totalPrice = item.average * item.maxValue
                    if (item.last == 15) {
                        query.subtotal += totalPrice
                        totalPrice = totalPrice * -1
                    }
                    if (totalPrice != item.offset) {
                        val updateQuery =
                            String.format(
                                "update tbl_bellItem set gain = %1\$s , cost = %2\$s where id = %3\$s ",
                                totalPrice, 0, item.first
                            )
                        ds.executeRaw(updateQuery)
                        results.add(item.index)
                        results.sort()
                    }
                }
            }
            // Repricing needs a type 1 row. net is the fallback: (last purchase unit price - row
            // price) times the original qty, e.g. (12 - 10) * 4 = 8. consumeFifo above used the
            // gain read at the start, so a new type 13 gain affects costs only on the next run.
            if (qtyItem != null) {
                for (item in createItem) {
                    var fin = item.average
                    var gain = qtyItem.average - fin
                    var net = gain * item.scale

                    // Sets cost 0, and sets gain to (earlier price - row price) times qty. The
                    // earlier price comes from this material's type 1 item with the greatest id
                    // below the row's id, because SQLite takes bare columns from the Max row. That
                    // price is scaled by o2, the default currency's latest oper divided by the
                    // bill currency's latest oper. With no such item, the aggregate yields a null
                    // price and ifnull uses net. The write is unconditional.
                    var updateQuery =
                        ("\n" +
                                "                            update tbl_bellItem set cost = 0 , gain =\n" +
                                "                             (\n" +
                                "                             select ifnull(-1* (" + item.average + " - price  )*" + item.scale + "," + net + ") \n" +
                                "                             from(\n" +
                                "                                                            select \n" +
                                "                                                            Max(tbl_bellitem.id) \n" +
                                "                                                            ,price *t1.o2 as price\n" +
                                "                                                            , qty \n" +
                                "                                                            from tbl_bellitem \n" +
                                "                                                            inner join tbl_bell on tbl_bell.ID = tbl_bellitem.Bell\n" +
                                "                                                                                         INNER JOIN\n" +
                                "                                                                                         (\n" +
                                "                                                                                             SELECT Cur,\n" +
                                "                                                                                                    max(date),\n" +
                                "                                                                                                    1 / round(oper, 10) * round( (\n" +
                                "                                                                                                                                     SELECT oper\n" +
                                "                                                                                                                                       FROM (\n" +
                                "                                                                                                                                                SELECT max(date) AS date,\n" +
                                "                                                                                                                                                       *\n" +
                                "                                                                                                                                                  FROM tbl_cur_oper\n" +
                                "                                                                                                                                                 GROUP BY Cur\n" +
                                "                                                                                                                                            )\n" +
                                "                                                                                                                                      WHERE Cur = " + PV.defaultCode + "\n" +
                                "                                                                                                                                 ), 10) AS o2\n" +
                                "                                                                                               FROM tbl_cur_oper\n" +
                                "                                                                                              GROUP BY Cur\n" +
                                "                                                                                         )\n" +
                                "                                                                                         AS t1 ON tbl_bell.Cur = t1.Cur\n" +
                                "                                                             where mat = " + item.count + " and tbl_bellitem.id < " + item.first + "" +
                                " and tbl_bell.Type = 1) ) where id =  " + item.first + "\n" +
                                "                        ").trimIndent()
                    ds.executeRaw(
                        updateQuery
                    )
                    results.add((item.index))
                    results.sort()

                }
            }


        } catch (_e: Exception) {
            PV.logError(_e.toString())
        }
        // onResult is called once per material, whether or not an exception occurred.
        query.total = totalGain
        callback?.onResult(mat, matCount)
    }

    /**
     * Copies the fields that repricing reads; offset, rate and total are left at their defaults.
     */
    private fun copyItem(ls: Totals): Totals {
        val tot = Totals()
        tot.ratio = ls.ratio
        tot.weight = ls.weight
        tot.first = ls.first
        tot.count = ls.count
        tot.label = ls.label
        tot.minValue = ls.minValue
        tot.average = ls.average
        tot.maxValue = ls.maxValue
        tot.last = ls.last
        tot.scale = ls.scale
        tot.index = ls.index
        return tot

    }

    /**
     * Takes qty from the front of inItem, oldest lot first, removing used-up lots and reducing the
     * last one in place; it returns that same list with the summed cost. Type 13 lots cost average
     * + weight / scale per unit, so a lot of 4 @ 10 with stored gain 8 costs 12 each. Example:
     * lots 3 @ 10 and 5 @ 8 with qty 4 give 30 + 8 = 38 and leave 4 @ 8.
     */
    fun consumeFifo(
        inItem: MutableList<Totals>,
        qty: Double
    ): MutableMap.MutableEntry<MutableList<Totals>, Double> {
        var total = 0.0
        var quantity = qty
        while (inItem.size > 0 && quantity > 0) {
            val available = inItem[0].maxValue
            if (quantity >= available) {
                if (inItem[0].last == 13)
                    total += inItem[0].maxValue * (inItem[0].average + (inItem[0].weight / (inItem[0].scale )))
                else
                    total += inItem[0].maxValue * inItem[0].average
                quantity -= available
                inItem.removeAt(0)
            } else {
                if (inItem[0].last == 13)
                    total += quantity * (inItem[0].average + (inItem[0].weight / (inItem[0].scale )))
                else
                    total += quantity * inItem[0].average
                inItem[0].maxValue = inItem[0].maxValue - quantity
                quantity = 0.0
            }

        }
        return AbstractMap.SimpleEntry(inItem, total);
    }

}
