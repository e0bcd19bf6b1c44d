/*
 * Builds VAT report data from extension rows in tbl_bell_extend joined to bills, accounts, VAT
 * types and VAT bill types. getVatExtendRows returns one VatMain per extension row of a given VAT
 * type, with money amounts multiplied by the bill type's vat_effect. getVatSummary sums the same
 * kind of rows per VAT type, applying that multiplier in SQL. Both methods insert caller-built SQL
 * fragments verbatim into the WHERE clause. Both log errors and return whatever list they built.
 */
package app.vat

import android.content.Context
import android.database.Cursor
import android.util.Log
import app.callback.VatMain
import app.callback.VatTypeTotal
import com.dalvifen.fadi.easyaccounting.Database
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.bells.TaxType

/**
 * Keeps the given context and the database that DatabaseHelper returns for it.
 */
class VatReportRepository(context: Context) {
    private var context: Context
    private val database: Database

    init {
        this.context = context
        database = DatabaseHelper.getInstance(context).getDatabase()
    }

    /**
     * typeId selects the VAT type. dateString must be a complete SQL boolean expression, because
     * it is wrapped in parentheses and ANDed with the other conditions.
     */
    fun getVatExtendRows(typeId: Int, dateString: String): MutableList<VatMain> {
        val list: MutableList<VatMain> = ArrayList()
        try {
            // Inner joins drop any extension row whose bill, account, VAT type or VAT bill type is
            // missing. The material type is left joined, so its name falls back to an empty
            // string. Rows whose tax_type is 'none' are excluded.
            val sql =
                """

SELECT tbell.Num1 as num,
       tbell.Type as type,
       tbell.Date as date,
       taccount.account_vat,
       taccount.name AS account_name,
       textend.*,
       tvattype.name AS vat_type_name,
       tvatbill.name AS vat_bill_name,
       tvatbill.vat_effect AS vat_effect,
       ifnull(tvatmat.name, '') AS vat_mat_name,
       tvattype.is_sale_default AS is_sale
  FROM tbl_bell_extend AS textend
       INNER JOIN
       tbl_bell AS tbell ON tbell.ID = textend.bell_id
       INNER JOIN
       tbl_account AS taccount ON tbell.account = taccount.id
       INNER JOIN
       tbl_vat_type AS tvattype ON textend.vat_type_id = tvattype.id
       INNER JOIN
       tbl_vat_bill_type AS tvatbill ON textend.vat_bill_type_id = tvatbill.id
       LEFT JOIN
       tbl_vat_mat_type AS tvatmat ON textend.vat_mat_type_id = tvatmat.id
 WHERE tax_type != 'none' AND 
       tvattype.id = ${typeId}
       AND  (${dateString})

                """.trimIndent()


            // The inner try/finally closes the cursor even when reading a row throws. The outer
            // catch then logs the error, and the rows already added are returned.
            val cursor: Cursor = database.rawQuery(sql)
            try {

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    // vat_effect scales every amount below. For example, a vat_effect of -1 turns
                    // a stored total_with_tax of 115.0 into -115.0.
                    val vat_effect = cursor.getDouble(cursor.getColumnIndexOrThrow("vat_effect"))

                    val num1 = (cursor.getInt(cursor.getColumnIndexOrThrow("num")))
                    val type = (cursor.getInt(cursor.getColumnIndexOrThrow("type")))
                    val date = (cursor.getString(cursor.getColumnIndexOrThrow("date")))
                    val account_vat = (cursor.getString(cursor.getColumnIndexOrThrow("account_vat")))
                    val account_name = (cursor.getString(cursor.getColumnIndexOrThrow("account_name")))
                    val bill_id = cursor.getInt(cursor.getColumnIndexOrThrow("bell_id"))
                    // The stored tax_type text must match a TaxType constant name exactly.
                    // Otherwise valueOf throws and reading stops with the rows read so far.
                    val tax_type = TaxType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("tax_type")))
                    // tax_value is read as an Int and, unlike the amounts, is not multiplied by
                    // vat_effect.
                    val tax_value = cursor.getInt(cursor.getColumnIndexOrThrow("tax_value"))
                    val total_without_tax = vat_effect * cursor
                        .getDouble(cursor.getColumnIndexOrThrow("total_without_tax"))
                    val total_with_tax = vat_effect * cursor
                        .getDouble(cursor.getColumnIndexOrThrow("total_with_tax"))
                    val sale_tax_value = vat_effect * cursor
                        .getDouble(cursor.getColumnIndexOrThrow("sale_tax_value"))
                    val total_mat_price = vat_effect * cursor
                        .getDouble(cursor.getColumnIndexOrThrow("total_mat_price"))
                    val dis_add_value = vat_effect * cursor
                        .getDouble(cursor.getColumnIndexOrThrow("dis_add_value"))

                    val final_total = vat_effect * cursor
                        .getDouble(cursor.getColumnIndexOrThrow("final_total"))

                    // The id columns here, and doc_bill_num and source_bill_num, come from the
                    // textend.* projection.
                    val vat_mat_type_id = cursor.getInt(cursor.getColumnIndexOrThrow("vat_mat_type_id"))
                    val vat_mat_name = (cursor.getString(cursor.getColumnIndexOrThrow("vat_mat_name")))
                    val vat_bill_type_id = cursor.getInt(cursor.getColumnIndexOrThrow("vat_bill_type_id"))
                    val vat_bill_name = (cursor.getString(cursor.getColumnIndexOrThrow("vat_bill_name")))
                    val vat_type_id =
                        (cursor.getInt(cursor.getColumnIndexOrThrow("vat_type_id")))
                    val vat_type_name =
                        (cursor.getString(cursor.getColumnIndexOrThrow("vat_type_name")))
                    val doc_bill_num =
                        (cursor.getString(cursor.getColumnIndexOrThrow("doc_bill_num")))
                    val source_bill_num = (cursor
                        .getString(cursor.getColumnIndexOrThrow("source_bill_num")))
                    // is_sale comes from the VAT type's is_sale_default column. Only the value 1
                    // counts as true.
                    val is_sale =
                        (cursor.getInt(cursor.getColumnIndexOrThrow("is_sale"))) == 1

                    list.add(
                        VatMain(
                            num1, type, date,
                            account_vat, account_name, bill_id,
                            tax_type, tax_value,
                            total_without_tax, total_with_tax, sale_tax_value,
                            total_mat_price,
                            dis_add_value,
                            final_total,
                            vat_mat_type_id, vat_mat_name,
                            vat_bill_type_id, vat_effect, vat_bill_name,
                            vat_type_id, vat_type_name, doc_bill_num,
                            source_bill_num, is_sale
                        )
                    )

                    cursor.moveToNext()
                }
            }

            } finally {
                cursor.close()
            }
        } catch (e: Exception) {
            PV.logError(e.toString())
        }
        return list
    }

    /**
     * billType is inserted into an IN list, so it must be comma-separated bill type values.
     * dateString is a full SQL condition, as in getVatExtendRows.
     */
    fun getVatSummary(billType: String, dateString: String): ArrayList<VatTypeTotal> {
        val list = arrayListOf<VatTypeTotal>()
        // Logs the date condition at error level under the tag my_date on every call.
        Log.e("my_date", dateString)
        try {
            // Amounts are multiplied by vat_effect before summing, so rows with a negative
            // multiplier reduce the totals, while tax_value is summed without it. Grouping by VAT
            // type gives one row per type that has matching rows. Types with no rows are absent
            // from the result.
            val sql =
                """
SELECT sum(tax_value) AS tax_value,
       sum(total_without_tax * tblvatbilltype.vat_effect) AS total_without_tax,
       sum(total_with_tax * tblvatbilltype.vat_effect) AS total_with_tax,
       sum(sale_tax_value * tblvatbilltype.vat_effect) AS vat,
       tblvattype.name,
       tblvattype.val_value,
       tblvattype.id AS vat_type_id
  FROM tbl_bell_extend AS tblextend
       INNER JOIN
       tbl_vat_type AS tblvattype ON tblvattype.id = tblextend.vat_type_id
       INNER JOIN
       tbl_vat_bill_type AS tblvatbilltype ON tblvatbilltype.id = tblextend.vat_bill_type_id
       INNER JOIN
       tbl_bell AS tbell ON tbell.ID = tblextend.bell_id
 WHERE tax_type != 'none' AND 
       tbell.Type in  (${billType})
       AND  (${dateString})

 GROUP BY tblvattype.id;

                """.trimIndent()

            // Takes the database from the helper here instead of using the database field.
            val db = DatabaseHelper.getInstance(context).getDatabase()
            val cursor = db.rawQuery(sql)

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        // The summed tax_value is read as a Double, whereas the per-row method
                        // reads it as an Int.
                        val tax_value = (cursor
                            .getDouble(cursor.getColumnIndexOrThrow("tax_value")))
                        val total_without_tax = (cursor
                            .getDouble(cursor.getColumnIndexOrThrow("total_without_tax")))
                        val total_with_tax = (cursor
                            .getDouble(cursor.getColumnIndexOrThrow("total_with_tax")))
                        val vat = (cursor
                            .getDouble(cursor.getColumnIndexOrThrow("vat")))
                        val val_value = (cursor
                            .getDouble(cursor.getColumnIndexOrThrow("val_value")))
                        val name = (cursor
                            .getString(cursor.getColumnIndexOrThrow("name")))
                        val vat_type_id = (cursor
                            .getInt(cursor.getColumnIndexOrThrow("vat_type_id")))

                        list.add(
                            VatTypeTotal(
                                tax_value,
                                total_without_tax,
                                total_with_tax,
                                vat,
                                name,
                                val_value,
                                vat_type_id
                            )
                        )

                        cursor.moveToNext()
                    }
                }
                cursor.close()
            }
        } catch (e: Exception) {
            PV.logError(e.toString())
        }
        return list
    }
}
