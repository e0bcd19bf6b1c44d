package accountlist

import android.graphics.BitmapFactory
import androidx.fragment.app.FragmentActivity
import app.matlist.MatListItem
import app.matlist.MatListSearchAndOrderOption
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.PV
import controller.PagedLoader

/**
 * Pages through the item list: each load reads the next [pageSize] items that match the current
 * search option, in its order, and hands them to [onItems] on the main thread, with true when the
 * batch starts a new list.
 */
class AccountListController(
    activity: FragmentActivity,
    pageSize: Int = 30,
    onItems: (items: List<MatListItem>, isReset: Boolean) -> Unit
) : PagedLoader<MatListItem, MatListSearchAndOrderOption>(activity, pageSize, MatListSearchAndOrderOption(), onItems) {

    constructor(activity: FragmentActivity, onItems: (items: List<MatListItem>, isReset: Boolean) -> Unit) :
            this(activity, 30, onItems)

    fun search(option: MatListSearchAndOrderOption) {
        this.option = option
        reset()
    }

    override fun readPage(option: MatListSearchAndOrderOption, from: Int, count: Int): List<MatListItem> {
        val items = ArrayList<MatListItem>()
        val sql = """
            SELECT tbl_mat.ID AS id, tbl_mat.Name AS name, ifnull(tbl_mat.PrintName, '') AS second_name,
                   ifnull(tp.Name, '') AS parent_name, ifnull(tbl_mat.Parent, 0) AS parent_id,
                   ifnull(d0.unit_id, 0) AS unit_id, ifnull(mat_qty.Qty, 0) AS qty,
                   ifnull(tbl_mat.CountAsk, 0) AS count_ask, th.img AS img
            FROM tbl_mat
            LEFT JOIN tbl_mat_parent AS tp ON tp.ID = tbl_mat.Parent
            LEFT JOIN tbl_mat_qty AS mat_qty ON mat_qty.Mat_id = tbl_mat.ID
            LEFT JOIN tbl_units_detail AS d0 ON d0.mat_id = tbl_mat.ID AND d0.the_order = 0
            LEFT JOIN (SELECT mat_id, max(img) AS img FROM matthumb GROUP BY mat_id) AS th ON th.mat_id = tbl_mat.ID
            WHERE 1 = 1 ${option.buildWhereClause()}
            ORDER BY ${option.buildOrderClause()}
            LIMIT $count OFFSET $from
        """.trimIndent()
        try {
            val cursor = DatabaseHelper.getInstance(activity).getDatabase().rawQuery(sql) ?: return items
            cursor.use {
                while (it.moveToNext()) {
                    val blob = it.getBlob(it.getColumnIndexOrThrow("img"))
                    items.add(
                        MatListItem(
                            id = it.getInt(it.getColumnIndexOrThrow("id")),
                            name = it.getString(it.getColumnIndexOrThrow("name")) ?: "",
                            secondName = it.getString(it.getColumnIndexOrThrow("second_name")) ?: "",
                            parentName = it.getString(it.getColumnIndexOrThrow("parent_name")) ?: "",
                            parentId = it.getInt(it.getColumnIndexOrThrow("parent_id")),
                            unitId = it.getInt(it.getColumnIndexOrThrow("unit_id")),
                            quantity = it.getDouble(it.getColumnIndexOrThrow("qty")),
                            quantityLowLimit = it.getDouble(it.getColumnIndexOrThrow("count_ask")),
                            image = blob?.let { b -> BitmapFactory.decodeByteArray(b, 0, b.size) }
                        )
                    )
                }
            }
        } catch (e: Exception) {
            PV.logError(e.toString())
        }
        return items
    }
}
