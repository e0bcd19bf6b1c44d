/*
 * Reads bills with their totals from the database and packs them into display groups, where a type
 * 17 bill and a type 18 bill with the same decs that come out next to each other in the query
 * order share one BellGroup. queryBells builds one SQL query around the caller's condition and
 * walks the cursor row by row. It compares each row's decs with the previous row's to decide
 * between opening a new group and filling the other slot of the last one. Errors are logged, and
 * the groups built up to that point are returned.
 */
package app.bell

import android.content.Context
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.PV
import listmodel.BellGroup
import model.Bell

/**
 * Loads bell records from the database for display, grouping Type17/Type18
 * bells that share the same description (decs) together.
 */
class BellListLoader(private val context: Context) {

  /**
   * Type codes compared with the string type column to choose which BellGroup slot a bill fills.
   */
  companion object {
    // Bell type IDs
    const val STOCK_OUT_TYPE = "17"
    const val STOCK_IN_TYPE = "18"
  }

  /**
   * Queries the DB for bell records matching the given condition.
   *
   * @param whereString  SQL condition placed after WHERE.
   * @return List of [BellGroup] objects ready for display.
   */
  fun queryBells(whereString: String): MutableList<BellGroup> {
    val bells = mutableListOf<BellGroup>()

    // Each bill's value is the sum of price * qty * (1 + tax_oper) over its items, times o2 for
    // its currency, where o2 is the currency-1 rate divided by the bill currency's rate, taken
    // from each currency's max(date) row. For example, rates 0.5 and 1 give o2 = 2, so items
    // summing to 100 show as 200; bills without items drop out through the inner join, and
    // whereString is inserted as is.
    val sql = """
    SELECT sum(price * qty * (1 + tax_oper) ) * t1.o2 AS value,
                 ttype.name as typename,
                  tmain.ID as id ,
                  tmain.Num1 as num,
                  tmain.Type as type,
                  tmain.Date as date,
                  tmain.Time as time,
                  tmain.Account as account,
                  tmain.Decs as desc,
                  tmain.Note as note
                  FROM tbl_bellitem AS tbitem
                  INNER JOIN
                  tbl_bell AS tmain ON tmain.ID = tbitem.Bell
                  INNER JOIN
                  tbl_bellType AS ttype ON tmain.Type = ttype.ID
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
                                                               WHERE Cur = 1
                                                          ), 10) AS o2
                        FROM tbl_cur_oper
                       GROUP BY Cur
                  )
                  AS t1 ON tmain.Cur = t1.Cur
            WHERE ${whereString}
            GROUP BY tmain.ID
            order by date desc,time desc ,type desc
                """.trimIndent()

    try {
      val db = DatabaseHelper.getInstance(context).getDatabase()
      val cursor = db.rawQuery(sql)
      // Holds the previous row's decs; starting at "-1" lets the first row open a group.
      var lastDesc = "-1"

      if (cursor.moveToFirst()) {
        while (!cursor.isAfterLast) {
          val bd = Bell(context).apply {
            reserved = cursor.getString(cursor.getColumnIndexOrThrow("typename"))
            total = cursor.getDouble(cursor.getColumnIndexOrThrow("value"))
            // Null descriptions become "", so consecutive rows with no description also merge into
            // one group.
            decs = cursor.getString(cursor.getColumnIndexOrThrow("desc")) ?: ""
            note = cursor.getString(cursor.getColumnIndexOrThrow("note"))
            type = cursor.getString(cursor.getColumnIndexOrThrow("type"))
            id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
            date = cursor.getString(cursor.getColumnIndexOrThrow("date"))
            time = cursor.getString(cursor.getColumnIndexOrThrow("time"))
            accountId = cursor.getString(cursor.getColumnIndexOrThrow("account"))
          }

          // Any type other than 17 or 18 yields a group with both slots null that still shows the
          // note, type name, date and time.
          val bellOut = if (bd.type == STOCK_OUT_TYPE) bd else null
          val bellIn = if (bd.type == STOCK_IN_TYPE) bd else null

          val grp = BellGroup(
                  bellIn,
                  bellOut,
                  bd.note,
                  bd.reserved,
                  bd.date,
                  bd.time
          )

          // Merging depends on the ORDER BY: equal-decs bills join only when adjacent in date,
          // time and type descending order, so a type 18 row followed by a type 17 row with the
          // same decs becomes one group with both slots set.
          if (lastDesc != bd.decs) {
            // New transaction group - start a new BellGroup
            bells.add(grp)
          } else if (bells.size > 0) {
            // Same description: merge bellOut / bellIn into the previous group
            if (bd.type == STOCK_OUT_TYPE) {
              bells[bells.size - 1].bellOut = bd
            } else if (bd.type == STOCK_IN_TYPE) {
              bells[bells.size - 1].bellIn = bd
            }
          }
          // A later adjacent row of the same type and decs replaces the earlier bill in that slot.
          lastDesc = bd.decs
          cursor.moveToNext()
        }
      }
      cursor.close()
    } catch (e: Exception) {
      PV.logError(e.toString())
    }

    // Empty when no row matches or the query fails before the first row.
    return bells
  }
}
