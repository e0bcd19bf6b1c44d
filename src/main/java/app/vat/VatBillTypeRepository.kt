/*
 * Reads and writes VAT bill types in tbl_vat_bill_type through the application's shared database.
 * Each row's parent id is resolved into a vat type by VatTypeRepository. Reads build SQL by string
 * interpolation and walk the cursor. They log any exception and return null or the rows read so
 * far instead of throwing. save inserts when the id is 0 and updates otherwise. delete first
 * counts references in tbl_bell_extend. clearOtherDefaults resets is_default on every other row,
 * so calling it after saving a default type leaves that type as the only default.
 */
package app.vat

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import app.callback.VatBillType
import com.dalvifen.fadi.easyaccounting.Database
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.startup

class VatBillTypeRepository {
    /**
     * The context and database come from the application singleton at construction, so callers
     * supply nothing.
     */
    private var context: Context = startup.getInstance().applicationContext
    private val database: Database = DatabaseHelper.getInstance(context).getDatabase()

    /**
     * Shared column list for getById and getAll. Its aliases are the names the cursor lookups pass
     * to getColumnIndexOrThrow.
     */
    private val selectColumns: String
        get() = " id AS id,\n" +
                " name AS name,\n" +
                "parent AS parent,\n" +
                " is_default AS is_default,\n" +
                " is_hidden AS is_hidden\n"

    /**
     * The id is not put into the values. save passes it separately to updateRowById, and an insert
     * receives no id from here.
     */
    private fun toContentValues(vatBillType: VatBillType): ContentValues {
        val values = ContentValues()
        values.put("name", vatBillType.name)
        values.put("parent", vatBillType.vatType.id)
        values.put("is_default", vatBillType.isDefault)
        values.put("is_hidden", vatBillType.isHidden)
        return values
    }

    private fun isUsed(vatBillType: VatBillType): Boolean {
        // Stays 0 if the query throws, so a failed count reports the type as unused and delete
        // goes on to run the DELETE.
        var count = 0
        try {
            val sql: String =
                """
SELECT ifnull(count(id), 0) AS count
  FROM tbl_bell_extend
 WHERE vat_bill_type_id = ${vatBillType.id}

                """.trimIndent()

            val c: Cursor = database.rawQuery(sql)

            if (c.moveToFirst()) {
                // The aggregate query yields one row. The loop keeps the last count it reads.
                while (!c.isAfterLast) {
                    count = c.getInt(c.getColumnIndexOrThrow("count"))
                    c.moveToNext()
                }
            }
            c.close()
        } catch (e: Exception) {
            PV.logError(e.toString())
        }
        return count > 0
    }

    // A bill type that is still referenced by bills is not deleted.
    fun delete(vatBillType: VatBillType): Boolean {
        if (isUsed(vatBillType)) return false
        // Returns true only when the result's serverMessage equals "done". Any other message gives
        // false.
        return database.executeSqlChecked(
            """
                    DELETE FROM tbl_vat_bill_type
                          WHERE id = ${vatBillType.id}
    
                """.trimIndent()
        )
            .serverMessage == "done"
    }

    fun getById(id: Int): VatBillType? {
        try {
            val sql =
                """
          SELECT ${selectColumns}
          FROM tbl_vat_bill_type
          where id = $id
          ;
                """.trimIndent()

            // Takes the database from the helper again rather than using the database field.
            val db = DatabaseHelper.getInstance(context).getDatabase()
            val cursor = db.rawQuery(sql)

            // Only the first matching row is read. The cursor is closed on both branches before
            // returning.
            if (cursor.moveToFirst() && !cursor.isAfterLast) {
                val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                val vatTypeRepository = VatTypeRepository(context)
                val typeId = cursor.getInt(cursor.getColumnIndexOrThrow("parent"))
                // The parent id is resolved by a separate lookup through VatTypeRepository.
                val vatType = vatTypeRepository.getById(typeId)
                val isDefault = cursor.getInt(cursor.getColumnIndexOrThrow("is_default")) == 1
                val isHidden = cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")) == 1

                val item = VatBillType(id, name, isDefault, vatType, isHidden)

                cursor.close()

                return item
            } else {

                cursor.close()
                return null
            }
        } catch (e: Exception) {
            // Errors are logged and mapped to null, the same result as when no row matches.
            PV.logError(e.toString())
        }
        return null
    }

    // Unless all types are requested, only the hidden ones are listed.
    fun getAll(all: Boolean = true): MutableList<VatBillType> {
        val list: MutableList<VatBillType> = mutableListOf()
        try {
            var sql =
                """
          SELECT ${selectColumns}
          FROM tbl_vat_bill_type
          ;
                """.trimIndent()


            if (!all) {
                 sql =
                     """
          SELECT ${selectColumns}
          FROM tbl_vat_bill_type
          WHERE is_hidden = 1
          ;
                """.trimIndent()
            }
            val db = DatabaseHelper.getInstance(context).getDatabase()
            val cursor = db.rawQuery(sql)

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                    val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                    // A new VatTypeRepository is created for every row, so each row costs one
                    // extra lookup.
                    val vatTypeRepository = VatTypeRepository(context)
                    val typeId = cursor.getInt(cursor.getColumnIndexOrThrow("parent"))
                    val vatType = vatTypeRepository.getById(typeId)
                    val isDefault = cursor.getInt(cursor.getColumnIndexOrThrow("is_default")) == 1
                    val isHidden = cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")) == 1

                    list.add(VatBillType(id, name, isDefault, vatType, isHidden))
                    cursor.moveToNext()
                }
            }
            cursor.close()
        } catch (e: Exception) {
            PV.logError(e.toString())
        }
        // After an exception, the rows added before the failure are still returned.
        return list
    }

    fun save(vatBillType: VatBillType): Int {
        val values = toContentValues(vatBillType)
        var res = 0
        try {
            // An id of 0 marks a type not yet stored. Any other id updates that row, and res takes
            // whatever updateRowById returns.
            if (vatBillType.id == 0) {
                res = database.insertRow("tbl_vat_bill_type", values)
            } else {
                res = database.updateRowById("tbl_vat_bill_type", values, vatBillType.id)
            }
        } catch (e: Exception) {
        }
        // A thrown exception is swallowed and leaves res at 0.
        return res
    }

    /**
     * Sets is_default to 0 on every row except the given id and leaves that row's flag unchanged.
     * With an id of 0, every stored row is cleared.
     */
    fun clearOtherDefaults(vatBillType: VatBillType) {
        val sql =
            """
            UPDATE tbl_vat_bill_type
               SET is_default = 0
             WHERE id != ${vatBillType.id};

        """.trimIndent()
        database.executeRaw(sql)
    }

    companion object
}
