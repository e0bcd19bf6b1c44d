/*
 * Holds one account's row for the list, where mobile and contact may be absent.
 */
package app.accounts.list

import com.dalvifen.fadi.easyaccounting.accounts.account_contact.AccountContact

data class AccountListItem(
    val id: Int,
    val name: String,
    val mobile: String?,
    val contact: AccountContact?,
)
