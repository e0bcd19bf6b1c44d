/*
 * Builds a per-material report of bill totals for one account and date range, and sums those
 * totals per selected main type. getReport empties the shared matByAccounts list, lets loadRows
 * run one grouped SQL query, and feeds each row through addToGroup so rows for the same material
 * collect under one QuareVo. It then returns a copy of that list. summarize does not touch
 * matByAccounts and works only on the items it is given, usually a getReport result.
 */
package quarevo

import android.content.Context
import com.dalvifen.fadi.easyaccounting.Database
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.public_feature.main_type.model.MainTypeKind
import com.dalvifen.fadi.easyaccounting.public_feature.main_type.model.toSearchStatement

class QuareVoLoader(private val context: Context) {

    private val db: Database = DatabaseHelper.getInstance(context).getDatabase()
    /**
     * Accumulator filled by loadRows. Each matId appears in it at most once, in first-seen order,
     * which follows the query's ORDER BY on material name.
     */
    private val matByAccounts = ArrayList<QuareVo>()

    fun getReport(
        accountId: Int,
        fromDate: String,
        toDate: String,
        types: List<MainTypeKind>
    ): List<QuareVo> {
        // Without this, rows from the previous report would be merged into this one.
        matByAccounts.clear()
        loadRows(accountId, fromDate, toDate, types)
        // toList copies the list, but the QuareVo elements and their types lists are shared
        // with matByAccounts.
        return matByAccounts.toList()
    }
    /**
     * Gives one SumPriceByType per kind in types, in that order.
     */
    fun summarize(items:List<QuareVo> , types: List<MainTypeKind>): List<SumPriceByType>
    {
        return sumByMainType(items,types )
    }
    private fun loadRows(
        accountId: Int,
        fromDate: String,
        toDate: String,
        selectedMainTypeKinds: List<MainTypeKind>,
    ) {
        try {
            // Each result row is one (account, bill type, material) group. The CAST to FLOAT keeps
            // SQLite from doing integer division on Price / u0. o2 is 1 divided by the bill
            // currency's rate, times the rate of the currency whose type is "o". In both cases the
            // rate comes from the row with the latest date, found with max(date) and GROUP BY Cur.
            // Single quotes in the dates are doubled so they stay inside the string literals.
            // Dates are compared as text. An empty selectedMainTypeKinds adds no type filter.
            val query = """
SELECT 
       tbelltype.id AS type,
       tbelltype.name AS type_name,
       tbellitem.Mat AS mat,
       tmat.Name AS matName,
       tbelltype.StoreEffect AS oper,
       sum(tbellitem.qty * u0) AS qty,
       sum( (tbellitem.qty * u0) * (CAST (tbellitem.Price AS FLOAT) / CAST (u0 AS FLOAT) ) * o2) AS price
  FROM tbl_bellItem AS tbellItem
       INNER JOIN
       tbl_bell AS tbell ON tbell.ID = tbellItem.Bell
       INNER JOIN
       tbl_mat AS tmat ON tmat.ID = tbellitem.Mat
       INNER JOIN
       tbl_bellType AS tbelltype ON tbelltype.id = tbell.type
       INNER JOIN
       tbl_units_detail AS tunitdetal ON tunitdetal.mat_id = tbellItem.Mat AND 
                                         tunitdetal.unit_id = tbellItem.Unit
       LEFT JOIN
       (
           SELECT mat_id,
                  unit_id
             FROM tbl_units_detail
            WHERE the_order = 0
       )
       AS tm ON tm.mat_id = tbellitem.mat
       INNER JOIN
       (
           SELECT Cur,
                  max(date),
                  1 / round(oper, 10) * round( (
                                                   SELECT oper
                                                     FROM (
                                                              SELECT max(date) AS date,
                                                                     *
                                                                FROM tbl_cur_oper
                                                               GROUP BY Cur
                                                          )
                                                    WHERE Cur = (
                                                                    SELECT (CASE WHEN count(id) = 0 THEN 1 ELSE id END) AS id
                                                                      FROM tbl_cur
                                                                     WHERE type = "o"
                                                                     LIMIT 1
                                                                )
                                               ), 10) AS o2
             FROM tbl_cur_oper
            GROUP BY Cur
       )
       AS t1 ON tbell.Cur = t1.Cur
       ${"""
                     WHERE tbell.Account = $accountId AND tbell.date AND tbell.date >= '${fromDate.replace("'", "''")}' AND tbell.date <= '${toDate.replace("'", "''")}'
                     ${if (selectedMainTypeKinds.isEmpty()) "" else " AND tbelltype.id in  ${selectedMainTypeKinds.toSearchStatement()}"}
                """.trimIndent()}
       
 GROUP BY tbell.Account,
          tbell.Type,
          tmat.ID
 ORDER BY tmat.name;


                """.trimIndent()

            val cursor = db.rawQuery(query)
            // When there are no rows, moveToFirst is false and matByAccounts stays empty.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {

                    // getColumnIndexOrThrow throws if an alias is missing, and the catch below
                    // handles it.
                    val matId = cursor.getInt(cursor.getColumnIndexOrThrow("mat"))
                    val matName = cursor.getString(cursor.getColumnIndexOrThrow("matName"))
                    // A fresh QuareVo with an empty types list. It is kept only if this matId has
                    // not been seen yet.
                    val quareVo = QuareVo( matName,matId)

                    val typeId = cursor.getInt(cursor.getColumnIndexOrThrow("type"))
                    val typeName = cursor.getString(cursor.getColumnIndexOrThrow("type_name"))
                    val price = cursor.getDouble(cursor.getColumnIndexOrThrow("price"))
                    val qty = cursor.getDouble(cursor.getColumnIndexOrThrow("qty"))
                    val quareVoType=QuareVoType(typeId,typeName,price,qty)

                    // Example: rows (mat 5, type 1) and (mat 5, type 2) end up as one QuareVo for
                    // mat 5 with two QuareVoType entries.
                    addToGroup(quareVo,quareVoType)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        } catch (e: Exception) {
            // The error is reported, not rethrown. getReport then returns whatever was grouped
            // before the failure, possibly nothing.
            PV.reportError(e.toString())
        }
    }
    /**
     * Linear search by matId. Because forEachIndexed is inline, the return leaves addToGroup
     * itself once the type is added to an existing material.
     */
    private fun addToGroup(quareVo: QuareVo,quareVoType:QuareVoType ) {
        matByAccounts.forEachIndexed { i, value ->
            if (value.matId == quareVo.matId) {
                matByAccounts[i].types.add(quareVoType)
                return
            }
        }
        // Only reached when no existing entry has this matId. The new entry is last, so size-1
        // below indexes it.
        matByAccounts.add(quareVo)
        matByAccounts[matByAccounts.size-1].types.add(quareVoType)
    }
    /**
     * For each selected kind, adds up priceTotal and qtyTotal over every item's types whose typeId
     * equals kind.id. Example: types (1, 10.0, 2.0) and (1, 5.0, 1.0) with kind id 1 give sum 15.0
     * and qty 3.0. A kind with no matches yields 0.0 and 0.0. A kind listed twice yields two
     * entries.
     */
    private fun sumByMainType(
        items: List<QuareVo>,
        selectedMainTypeKinds: List<MainTypeKind>,
    ): List<SumPriceByType> {
        val result = ArrayList<SumPriceByType>()
        selectedMainTypeKinds.forEach { kind ->
            var priceSum = 0.0
            var qtySum= 0.0
            items.forEach { item ->
                item.types.forEach { type ->
                    if(type.typeId==kind.id){
                        priceSum+=type.priceTotal
                        qtySum+=type.qtyTotal
                    }
                }
            }
            result.add(SumPriceByType(kind,priceSum,qtySum))
        }
        return result.toList()
    }

}
