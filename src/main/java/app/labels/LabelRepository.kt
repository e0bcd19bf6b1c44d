/*
 * Reads translated label text from the tbl_name table and seeds that table with default rows.
 * findLabel picks a language column, either the one passed in or the stored app language. It
 * returns def when the Arabic-only setting hides labels, and otherwise looks up the row by name.
 * seedDefaultLabels uses two stored preferences, the Labels flag and LabelsVersion, to decide
 * which batches of rows to insert, so repeated calls add only batches not yet recorded. Both
 * methods swallow exceptions: lookups fall back to def and seeding stops silently.
 */
package app.labels

import android.content.Context
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.names.LabelGrouped
import com.dalvifen.fadi.easyaccounting.names.LabelNames
import com.dalvifen.fadi.easyaccounting.startup

class LabelRepository {

    // Labels are hidden (findLabel returns def) when they are enabled only for Arabic
    // and the selected language is not Arabic.
    private fun isHiddenForLanguage(context: Context, onlyArabic: Boolean): Boolean {
        // Any failure while reading the preference counts as not hidden, so labels stay visible.
        return try {
            val lang = PM.getStringWithDefault(
                PM.names.lang, context, "ar")
            // Compares the stored app language, not findLabel's language argument. For example,
            // onlyArabic true with a stored "en" hides labels, and a stored "ar" shows them.
            onlyArabic && lang != "ar"
        } catch (e: Exception) {
            false
        }
    }

    fun findLabel(label: String, context: Context, def: String, language: String?): String {
        // With no language given, the app's own language column is read.
        val column = language ?: PM.getStringWithDefault(PM.names.lang, context, "ar")
        // Defaults to true, so until this setting is saved, labels show only while the app
        // language is Arabic.
        val onlyArabic = PM.getBooleanWithDefault(
            PM.names.EnableOnlyInArabic,
            context,
            true,
        )
        if (isHiddenForLanguage(context, onlyArabic)) {
            return def
        }

        // Single quotes in label are doubled so the name stays one SQL string literal, e.g.
        // O'Brien becomes 'O''Brien'. The column name is placed in the query as given.
        val query = "SELECT $column FROM tbl_name where name = '${label.replace("'", "''")}' "
        
        return try {
            // A null cursor from rawQuery falls through to the elvis operator and yields def.
            DatabaseHelper.getInstance(context).getDatabase().rawQuery(query)?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isAfterLast) {
                    val text = cursor.getString(cursor.getColumnIndexOrThrow(column))
                    cursor.close()
                    // An empty stored translation gives def instead of a blank label. The seeded
                    // rows leave en, fr and tr empty, so those columns return def until filled.
                    if (text.length == 0) def else text
                } else {
                    def
                }
            } ?: def
        } catch (e: Exception) {
            // Any query error, such as a column name that tbl_name does not have, returns def.
            def
        }
    }

    /**
     * Can run on every startup, because the preference checks below skip batches already recorded
     * as inserted.
     */
    fun seedDefaultLabels(context: Context) {
        try {
            val labelsFlag = PM.getStringWithDefault(PM.names.Labels, context, "")
            val version = PM.getIntWithDefault(
                PM.names.LabelsVersion,
                87,
                context,
            ).toInt()

            // The first batch runs whenever the stored flag differs from startup.KEY.
            if (labelsFlag != startup.KEY) {
                val db = DatabaseHelper.getInstance(context).getDatabase()
                // Each row stores the same text in original and ar and leaves en, fr and tr empty.
                // The first row of each group, Bell and Bound, has type 1 and the rest have type
                // 0. All rows go into one multi-row INSERT executed by a single execSql call.
                var q = " INSERT INTO tbl_name (name,original,ar,en,fr,tr,grouped,type) values" +
                        " ('${LabelNames.Bell.name}','الفاتورة','الفاتورة','','','','${LabelGrouped.Bell.name}',1) "
                q += ",('${LabelNames.BellName.name}','فاتورة','فاتورة','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.NumM.name}','م','م','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.MatName.name}','اسم المادة','اسم المادة','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.Qty.name}','العدد','العدد','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.Unit.name}','الوحدة','الوحدة','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.Price.name}','الإفرادي','الإفرادي','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.Sum.name}','الإجمالي','الإجمالي','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.Note.name}','ملاحظات','ملاحظات','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.SumQty.name}','مجموع الكميات','مجموع الكميات','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.TotalWithoutTax.name}','الاجمالي بدون الضريبة المضافة','الاجمالي بدون الضريبة المضافة','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.Tax.name}','ضريبة القيمة المضافة','ضريبة القيمة المضافة','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.Safy.name}','الصافي','الصافي','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.SubValue.name}','الخصم','الخصم','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.AddValue.name}','اضافة','اضافة','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.TotalMat.name}','مجموع الفاتورة','مجموع الفاتورة','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.Instalment.name}','دفعة نقدية','دفعة نقدية','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.MobileNum.name}','رقم الاتصال','رقم الاتصال','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.Address.name}','العنوان','العنوان','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.AccountName.name}','اسم الحساب','اسم الحساب','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.PaymentName.name}','طريقة الدفع','طريقة الدفع','','','','${LabelGrouped.Bell.name}',0) "
                q += ",('${LabelNames.Bound.name}','السندات','السندات','','','','${LabelGrouped.Bound.name}',1) "
                q += ",('${LabelNames.BoundName.name}','سند','سند','','','','${LabelGrouped.Bound.name}',0) "
                q += ",('${LabelNames.GiveTo.name}','يصرف الى','يصرف الى','','','','${LabelGrouped.Bound.name}',0) "
                q += ",('${LabelNames.TakeFrom.name}','استلمنا من','استلمنا من','','','','${LabelGrouped.Bound.name}',0) "
                q += ",('${LabelNames.Mr.name}','السيد:','السيد:','','','','${LabelGrouped.Bound.name}',0) "
                db.execSql(q)
            }

            // Worked cases: with the flag unset and version at its default of 87, both batches
            // run. With the flag set and version 87, only the VatNo row is added. Once 166 is
            // stored, neither batch runs.
            if (labelsFlag != startup.KEY || version < 166) {
                val db = DatabaseHelper.getInstance(context).getDatabase()
                var q = " INSERT INTO tbl_name (name,original,ar,en,fr,tr,grouped,type) values" +
                        " ('${LabelNames.VatNo.name}','الرقم الضريبي','الرقم الضريبي','','','','${LabelGrouped.Bell.name}',0) "
                db.execSql(q)
                // Storing 166 stops the VatNo row from being inserted again on later calls.
                PM.putInt(PM.names.LabelsVersion, 166, context)
            }
            // Reached only when no exception occurred, so a failed insert leaves the flag
            // unchanged and the batch is attempted again on the next call.
            PM.putString(PM.names.Labels, startup.KEY, context)
        } catch (e: Exception) {}
    }
}
