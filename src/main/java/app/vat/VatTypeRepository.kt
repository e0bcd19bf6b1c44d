/*
 * Reads and writes rows of tbl_vat_type, turning id, name, val_value, the sale and purchase
 * default flags and is_hidden into VatType objects. The caller supplies the context, which opens
 * db when the object is created, while the readers fetch the database again locally. Queries go
 * through columns() and writes through toValues(). delete consults isInUse against tbl_bell_extend
 * before removing a row. Read failures are reported through PV.reportError and fall back to an
 * empty list, a placeholder VatType or a zero count.
 */
package app.vat

import android.content.ContentValues
import android.content.Context
import app.callback.VatType
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.Database

class VatTypeRepository(private var context: Context){
    private val db: Database = DatabaseHelper.getInstance(context).getDatabase()


    /**
     * With all true every row is returned; with false only rows whose is_hidden is 1. An exception
     * is reported, and the rows collected before it are still returned.
     */
    fun getAll(all: Boolean = true): List<VatType> {
    val list = mutableListOf<VatType>()
    try {
        val sqlAll = """
          SELECT ${columns()}
          FROM tbl_vat_type
          ;
                """.trimIndent()

        val sqlHiddenOnly = """
          SELECT ${columns()}
          FROM tbl_vat_type
          WHERE is_hidden = 1
          ;
                """.trimIndent()

        val sql = if (all) sqlAll else sqlHiddenOnly






            // This local db shadows the field and is fetched again from DatabaseHelper on each
            // call.
            val db: Database = DatabaseHelper.getInstance(context).getDatabase()
            val cursor = db.rawQuery(sql)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                    val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                    val valValue = cursor.getInt(cursor.getColumnIndexOrThrow("val_value"))
                    val isSaleDefault = cursor.getInt(cursor.getColumnIndexOrThrow("is_sale_default")) == 1
                    val isPurchDefault = cursor.getInt(cursor.getColumnIndexOrThrow("is_purch_default")) == 1
                    val isHidden = cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")) == 1
                    val item=   VatType(
                        id,
                        name,
                        valValue,
                        isSaleDefault,
                        isPurchDefault,
                        isHidden
                    )
                    list.add(item)

                    cursor.moveToNext()
                }
            }
            cursor.close()

        } catch (e: Exception) {
            PV.reportError(e.toString())
        }


        return list
    }

    /**
     * Never returns null. When no row matches or the query throws, the result is the placeholder
     * built here, with an empty name, valValue 0 and VatType's defaults for the other fields. If
     * several rows matched, the loop would keep the last one.
     */
    fun getById(id: Int): VatType {
        var vatType= VatType(name = "", valValue = 0)
        try {
            val sql = """
          SELECT ${columns()}
          FROM tbl_vat_type
          WHERE id = $id

          ;
                """.trimIndent()
            val db: Database = DatabaseHelper.getInstance(context).getDatabase()
            val cursor = db.rawQuery(sql)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {

                    val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                    val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                    val valValue = cursor.getInt(cursor.getColumnIndexOrThrow("val_value"))
                    val isSaleDefault = cursor.getInt(cursor.getColumnIndexOrThrow("is_sale_default")) == 1
                    val isPurchDefault = cursor.getInt(cursor.getColumnIndexOrThrow("is_purch_default")) == 1
                    val isHidden = cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")) == 1
                     vatType   =  VatType(
                        id,
                        name,
                        valValue,
                        isSaleDefault,
                        isPurchDefault,
                        isHidden
                    )
                    cursor.moveToNext()

                }
            }
            cursor.close()

        } catch (e: Exception) {
            PV.reportError(e.toString())

        }

        return vatType

    }

    /**
     * An id of 0 inserts a new row and any other id updates that row. The result is whatever
     * insertRow or updateRowById returns, and a thrown exception also gives 0.
     */
    fun save(vatType: VatType): Int {
        val cv=toValues(vatType)
        return try {
            if (vatType.id == 0) {
                db.insertRow("tbl_vat_type", cv)
            } else {
                db.updateRowById("tbl_vat_type", cv, vatType.id)
            }
        } catch (e: Exception) {
            0
        }
    }

    /**
     * A type still referenced by tbl_bell_extend is left in place and false is returned. Otherwise
     * the delete counts as done only when serverMessage equals "done".
     */
    fun delete(vatType: VatType): Boolean {
        if (isInUse(vatType)) return false
        val r = db.executeSqlChecked("""
                    DELETE FROM tbl_vat_type
                          WHERE id = ${vatType.id}
    
                """.trimIndent())
        return r.serverMessage=="done"
    }

    /**
     * ifnull turns a NULL val_value into 0, so a row whose val_value is NULL reads back with
     * valValue 0 instead of relying on getInt's handling of NULL.
     */
    private fun columns(): String {
        return """id AS id,
name AS name,
ifnull( val_value,0) AS val_value,
is_sale_default AS is_sale_default,
is_purch_default AS is_purch_default,
is_hidden AS is_hidden
"""
    }

    /**
     * id is not put, so inserts carry no id and updates leave the row's id unchanged. The flags
     * are read back elsewhere by comparing the stored integer to 1.
     */
    private fun toValues(vatType: VatType): ContentValues {
        val cv           =ContentValues()
        cv.put("name", vatType.name)
        cv.put("val_value", vatType.valValue)
        cv.put("is_sale_default", vatType.isSaleDefault)
        cv.put("is_purch_default", vatType.isPurchDefault)
        cv.put("is_hidden", vatType.isHidden)
return cv
    }

    /**
     * Counts tbl_bell_extend rows whose vat_type_id equals this type's id. A failed query
     * leaves cnt at 0, so the type then reads as not in use.
     */
    private fun isInUse(vatType: VatType): Boolean {
        var cnt = 0


        try {
             val sql = """
SELECT ifnull(count(id), 0) AS count
  FROM tbl_bell_extend
 WHERE vat_type_id = ${vatType.id}

                """.trimIndent()
            val db: Database = DatabaseHelper.getInstance(context).getDatabase()
            val cursor = db.rawQuery(sql)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    // count returns exactly one row, so this loop assigns cnt once, and a count of
                    // 0 means no tbl_bell_extend row uses this type.
                    cnt = cursor.getInt(cursor.getColumnIndexOrThrow("count"))
                    cursor.moveToNext()
                }
            }
            cursor.close()

        } catch (e: Exception) {
            PV.reportError(e.toString())

        }
        return cnt > 0
    }

    companion object
}
