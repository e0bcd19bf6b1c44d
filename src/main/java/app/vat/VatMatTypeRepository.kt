/*
 * Reads and writes rows of tbl_vat_mat_type, turning the id, name, is_default and is_hidden
 * columns into VatMatType objects. Every query selects through columns(), whose aliases are the
 * names the cursor readers look up, and every write builds its values through toValues(). save
 * inserts or updates depending on whether the id is 0. delete first asks isInUse whether any
 * tbl_bell_extend row still points at the type. Failed reads go to PV.reportError and fall back to
 * an empty list, null or a zero count instead of throwing.
 */
package app.vat

import android.content.ContentValues
import android.content.Context
import app.callback.VatMatType
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.Database
import com.dalvifen.fadi.easyaccounting.startup

class VatMatTypeRepository(){
    /**
     * Taken from the startup instance, so the class is built with no arguments; db below is opened
     * from it when the object is created.
     */
    private var context: Context = startup.getInstance().applicationContext

    private val db: Database = DatabaseHelper.getInstance(context).getDatabase()


    /**
     * With all true every row is returned; with false only rows whose is_hidden is 1. If anything
     * throws, the error is reported and the rows read so far are returned.
     */
    fun getAll(all: Boolean = true): List<VatMatType> {
    val list = mutableListOf<VatMatType>()
    try {
        val sqlAll = """
          SELECT ${columns()}
          FROM tbl_vat_mat_type
          ;
                """.trimIndent()

        val sqlHiddenOnly = """
          SELECT ${columns()}
          FROM tbl_vat_mat_type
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
                    val isDefault = cursor.getInt(cursor.getColumnIndexOrThrow("is_default")) == 1
                    val isHidden = cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")) == 1
                    val item=    VatMatType(
                        id,
                        name,
                        isDefault,
                        isHidden,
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
     * The cursor is closed before the first matching row is returned; null means no row matched or
     * the query failed.
     */
    fun getById(id: Int): VatMatType? {
        try {
            val sql = """
          SELECT ${columns()}
          FROM tbl_vat_mat_type
          WHERE id = $id
          ;
                """.trimIndent()
            val db: Database = DatabaseHelper.getInstance(context).getDatabase()
            val cursor = db.rawQuery(sql)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                    val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                    val isDefault = cursor.getInt(cursor.getColumnIndexOrThrow("is_default")) == 1
                    val isHidden = cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")) == 1
                    val item=   VatMatType(
                        id,
                        name,
                        isDefault,
                        isHidden,
                        )
                    cursor.close()
                    return item
                }
            }
            cursor.close()

        } catch (e: Exception) {
            PV.reportError(e.toString())

        }

        return null
    }

    /**
     * An id of 0 marks a new type and inserts a row; any other id updates that row. The result is
     * what insertRow or updateRowById returns, or 0 if either throws.
     */
    fun save(vatMatType: VatMatType): Int {
        val cv = toValues(vatMatType)

        return try {
            if (vatMatType.id == 0)
                db.insertRow("tbl_vat_mat_type", cv)
            else
                db.updateRowById("tbl_vat_mat_type", cv, vatMatType.id)
}        catch (e: Exception) {
            0

        }
    }

    /**
     * Returns false without touching the table while isInUse finds referencing rows; otherwise
     * success is read only from serverMessage being exactly "done".
     */
    fun delete(vatMatType: VatMatType): Boolean {
        if (isInUse(vatMatType)) return false
        val r = db.executeSqlChecked("""
                    DELETE FROM tbl_vat_mat_type
                          WHERE id = ${vatMatType.id}
    
                """.trimIndent())
        return r.serverMessage == "done"
    }

    /**
     * Clears is_default on every row except the given id and leaves that row unchanged, so it does
     * not itself mark the type as default. For example, with rows 1, 2 and 3 all flagged, calling
     * this with id 2 leaves only row 2 flagged.
     */
    fun clearDefaults(vatMatType: VatMatType) {
        db.executeRaw("""
            UPDATE tbl_vat_mat_type
               SET is_default = 0
             WHERE id != ${vatMatType.id};

        """.trimIndent())

    }

    /**
     * Each alias must match a name read with getColumnIndexOrThrow; a mismatch throws inside the
     * readers, where it is caught and reported.
     */
    private fun columns(): String {
        return """id AS id,
name AS name,
is_default AS is_default,
is_hidden AS is_hidden
"""
    }

    /**
     * id is left out, so an insert carries no id and an update never changes it; the flags are
     * read back by comparing the stored integer to 1.
     */
    private fun toValues(vatMatType: VatMatType): ContentValues {
        val cv           =ContentValues()
        cv.put("name", vatMatType.name)
        cv.put("is_default", vatMatType.isDefault)
        cv.put("is_hidden", vatMatType.isHidden)
return cv
    }

    /**
     * Counts tbl_bell_extend rows whose vat_mat_type_id equals the type's id. If the query fails,
     * cnt stays 0 and delete then goes ahead as if nothing referenced the type.
     */
    private fun isInUse(vatMatType: VatMatType): Boolean {
        var cnt = 0


        try {
             val sql = """
SELECT ifnull(count(id), 0) AS count
  FROM tbl_bell_extend
 WHERE vat_mat_type_id = ${vatMatType.id}

                """.trimIndent()
            val db: Database = DatabaseHelper.getInstance(context).getDatabase()
            val cursor = db.rawQuery(sql)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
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
