/*
 * Reads one page of offer bell rows, each joined with its bell type name and account name, and
 * turns each row into an OfferRecord. The caller passes a zero-based page index and an SQL
 * fragment that is appended after "WHERE 1 = 1". Rows come newest id first, 50 per page. An
 * exception is passed to PV.reportError instead of being thrown, and the rows collected up to that
 * point are returned.
 */
package app.offer

import android.content.Context
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.PV
import offermodel.OfferRecord

class OfferBellDao(private val context: Context) {

 private val   db = DatabaseHelper.getInstance(context).getDatabase()
     /**
      * Rows per page; the offset is pageIndex * pageSize, so pageIndex 2 skips 100 rows and reads
      * rows 101 to 150.
      */
     private val pageSize = 50
    fun queryBells(pageIndex: Int, where:String): List<OfferRecord> {
        val list = mutableListOf<OfferRecord>()
        try {
            // The where text must start with a connector such as "AND ...", because it follows
            // "WHERE 1 = 1"; an empty string filters nothing. Inner joins leave out bells that
            // have no matching type or account row.
            val sql = """
SELECT tbell.ID AS bellId,
       tbell.Num1 AS num,
       tbell.Type AS type_id,
       tbell.Date AS date,
       tbell.Time AS time,
       tbell.Account AS account_id,
       tbell.Note AS note,
       taccount.Name AS account_name,
       ttype.Name AS type_name
  FROM tbl_offer_bell AS tbell
       INNER JOIN
       tbl_bellType AS ttype ON ttype.ID = tbell.Type
       INNER JOIN
       tbl_account AS taccount ON taccount.ID = tbell.Account
        WHERE 1 = 1  
        $where
        ORDER BY tbell.id desc
     LIMIT $pageSize offset ${pageIndex * pageSize} ;


                """.trimIndent()

            val cursor = db.rawQuery(sql)

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val bellId = cursor.getInt(cursor.getColumnIndexOrThrow("bellId"))


                    val num = cursor.getInt(cursor.getColumnIndexOrThrow("num"))
                    val typeId = cursor.getInt(cursor.getColumnIndexOrThrow("type_id"))
                    val date = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                    val time = cursor.getString(cursor.getColumnIndexOrThrow("time"))
                    val accountId = cursor.getInt(cursor.getColumnIndexOrThrow("account_id"))
                    // Only the note column is turned from null into an empty string; the other
                    // string columns are passed on as they are, null included.
                    val note = cursor.getString(cursor.getColumnIndexOrThrow("note")) ?: ""
                    val accountName = cursor.getString(cursor.getColumnIndexOrThrow("account_name"))
                    val typeName = cursor.getString(cursor.getColumnIndexOrThrow("type_name"))

                    list.add(
                        OfferRecord(
                            bellId = bellId,      num = num,
                            typeId = typeId,
                            typeName = typeName,
                            accountId = accountId,
                            accountName = accountName,
                            note = note,
                            date = date,
                            time = time


                        )
                    )

                    cursor.moveToNext()
                }
            }

            cursor.close()
        } catch (e: Exception) {
            // On failure the caller gets the partial list, which is empty if the query itself
            // failed.
            PV.reportError(e.toString())
        }
        return list
    }


}
