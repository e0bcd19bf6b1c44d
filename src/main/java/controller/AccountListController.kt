package controller

import androidx.fragment.app.FragmentActivity
import app.accounts.list.AccountListItem
import app.accounts.list.AccountListSearchAndOrderOption
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.accounts.account_contact.AccountContact

/**
 * Pages through the customer and supplier accounts (type "c") with their contact details: each
 * load reads the next [pageSize] accounts that match the current option, in its order, and hands
 * them to [onItems] on the main thread, with the flag the load was called with.
 */
class AccountListController(
    activity: FragmentActivity,
    pageSize: Int = 30,
    onItems: (items: List<AccountListItem>, replaceList: Boolean) -> Unit
) : PagedLoader<AccountListItem, AccountListSearchAndOrderOption>(activity, pageSize, AccountListSearchAndOrderOption(), onItems) {

    constructor(activity: FragmentActivity, onItems: (items: List<AccountListItem>, replaceList: Boolean) -> Unit) :
            this(activity, 30, onItems)

    fun applyOption(option: AccountListSearchAndOrderOption) {
        this.option = option
    }

    override fun readPage(option: AccountListSearchAndOrderOption, from: Int, count: Int): List<AccountListItem> {
        val items = ArrayList<AccountListItem>()
        val order = option.orderClause.ifEmpty { "TRIM(tbl_account.Name) ASC" }
        val sql = """
            SELECT tbl_account.ID AS id, tbl_account.Name AS name, tbl_account.Nickname AS mobile,
                   tbl_account.Address AS full_address, tbl_contact.id AS contact_id,
                   tbl_contact.whatsapp, tbl_contact.email, tbl_contact.city, tbl_contact.town, tbl_contact.map
            FROM tbl_account
            LEFT JOIN tbl_account_contact AS tbl_contact ON tbl_contact.account_id = tbl_account.ID
            WHERE tbl_account.Type = 'c' ${option.searchClause}
            ORDER BY $order, tbl_account.ID
            LIMIT $count OFFSET $from
        """.trimIndent()
        try {
            val cursor = DatabaseHelper.getInstance(activity).getDatabase().rawQuery(sql) ?: return items
            cursor.use {
                while (it.moveToNext()) {
                    val id = it.getInt(it.getColumnIndexOrThrow("id"))
                    val contactColumn = it.getColumnIndexOrThrow("contact_id")
                    val contact = if (it.isNull(contactColumn)) null else AccountContact(
                        id = it.getInt(contactColumn),
                        accountId = id,
                        whatsapp = it.getString(it.getColumnIndexOrThrow("whatsapp")),
                        email = it.getString(it.getColumnIndexOrThrow("email")),
                        city = it.getString(it.getColumnIndexOrThrow("city")),
                        town = it.getString(it.getColumnIndexOrThrow("town")),
                        map = it.getString(it.getColumnIndexOrThrow("map")),
                        fullAddress = it.getString(it.getColumnIndexOrThrow("full_address"))
                    )
                    items.add(
                        AccountListItem(
                            id = id,
                            name = it.getString(it.getColumnIndexOrThrow("name")) ?: "",
                            mobile = it.getString(it.getColumnIndexOrThrow("mobile")),
                            contact = contact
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
