/*
 * Reads and writes user-edited label texts in tbl_label and falls back to localized string
 * resources when no stored text exists. getLabels merges a group's stored rows with every known
 * label item of that group, saveLabel upserts one item, and getLabelName resolves a single id.
 * Each language is its own column named by the language code, and rows are matched by resource id
 * plus group key.
 */
package labels

import android.content.Context
import app.labels.LocalizedStrings
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language

class LabelRepository {

    /**
     * The result keeps the order and count of the group's items from LabelTypes.allLabelItems().
     * For example, if a group has three items and one stored row matches, one item carries the
     * stored text and two carry resource text.
     */
    fun getLabels(labelItemGroup: LabelItemGroup, lang: Language, context: Context): List<LabelItem> {
        val labelList = loadLabels(labelItemGroup, lang, context)

        // Stored labels win; otherwise the localized resource string is used
        return LabelTypes.allLabelItems()
            .filter { it.labelItemGroup == labelItemGroup }
            .map {
                labelList.firstOrNull { label -> label.intRes == it.intRes } ?: it.copy(
                    displayValue = LocalizedStrings.getLocalizedString(
                        it.intRes,
                        context,
                        lang.code
                    )
                )
            }
    }

    /**
     * Returns only rows whose text in the language column is non-null and non-empty, so blank
     * entries fall through to the resource string in getLabels.
     */
    private fun loadLabels(labelItemGroup: LabelItemGroup,
        lang: Language, context: Context): List<LabelItem> {

        val dbContext = DatabaseHelper.getInstance(context).database
        val res = ArrayList<LabelItem>()
        val sql = "SELECT int_res, ${lang.code},name" +
                "  FROM tbl_label where the_group = '${labelItemGroup.key}' "

        // If an exception is thrown inside the loop, it is printed and the rows read before it are
        // still returned.
        dbContext.rawQuery(sql)?.use { cursor ->
            try {
                if (cursor.moveToFirst()) {
                    do {
                        val name = cursor.getString(cursor.getColumnIndexOrThrow(lang.code))
                        val intRes = cursor.getInt(cursor.getColumnIndexOrThrow("int_res"))
                        if (name != null && name.isNotEmpty()) {
                            res.add(
                                LabelItem(
                                    intRes = intRes,
                                    labelItemGroup = labelItemGroup,
                                    displayValue = name
                                )
                            )
                        }
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return res
    }

    private fun insertLabel(labelItem: LabelItem, lang: Language, context: Context) {
        // The resource entry name is stored beside the id, in the name column.
        val resName = context.resources.getResourceEntryName(labelItem.intRes)
        // Single quotes in the text are doubled so the SQL literal stays intact, and only the
        // current language's column is filled.
        val sql = "INSERT INTO tbl_label (int_res,${lang.code},name,the_group)" +
                " VALUES ('${labelItem.intRes}','${labelItem.displayValue?.replace("'", "''")}','$resName','${labelItem.labelItemGroup.key}')"
        DatabaseHelper.getInstance(context).database.execute(sql)
    }

    /**
     * True when at least one row matches both the id and the group key.
     */
    private fun labelExists(labelItem: LabelItem, context: Context): Boolean {
        val dbContext = DatabaseHelper.getInstance(context).database

        val checkSql = "SELECT int_res FROM tbl_label WHERE int_res = '${labelItem.intRes}' AND the_group = '${labelItem.labelItemGroup.key}'"
        val cursor = dbContext.rawQuery(checkSql)
        var exists = false
        cursor?.use {
            if (it.moveToFirst()) exists = true
        }
        return exists
    }

    /**
     * An existing row only has its current language column changed, so texts saved for other
     * languages remain.
     */
    fun saveLabel(labelItem: LabelItem, lang: Language, context: Context) {
        if (labelExists(labelItem, context)) {
            updateLabel(labelItem, lang, context)
        } else {
            insertLabel(labelItem, lang, context)
        }
    }

    private fun updateLabel(labelItem: LabelItem, lang: Language, context: Context) {
        val sql = "UPDATE tbl_label SET ${lang.code} = '${labelItem.displayValue?.replace("'", "''")}' " +
                "WHERE int_res = '${labelItem.intRes}' AND the_group = '${labelItem.labelItemGroup.key}'"
        DatabaseHelper.getInstance(context).database.execute(sql)
    }

    companion object {

        /**
         * Returns the stored text when a row has a non-empty value in the language column. A
         * missing row, a blank value or a caught exception all yield the localized resource
         * string.
         */
        private fun lookupName(id: Int, lang: Language, labelItemGroup: LabelItemGroup, context: Context): String {
            val dbContext = DatabaseHelper.getInstance(context).database
            val sql = "SELECT ${lang.code} FROM tbl_label where int_res = '$id' and the_group = '${labelItemGroup.key}' "

            dbContext.rawQuery(sql)?.use { c ->
                try {
                    if (c.moveToFirst()) {
                        val name = c.getString(c.getColumnIndexOrThrow(lang.code))
                        return if (name != null && name.isNotEmpty()) {
                            name
                        } else {
                            LocalizedStrings.getLocalizedString(id, context, lang.code)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return LocalizedStrings.getLocalizedString(id, context, lang.code)
        }

        /**
         * Public entry point that passes its arguments to lookupName in a different order.
         */
        fun getLabelName(id: Int, labelItemGroup: LabelItemGroup,
            printingLanguage: Language,
            context: Context
        ): String {
            return lookupName(id, printingLanguage, labelItemGroup, context)
        }
    }
}
