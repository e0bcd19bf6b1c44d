/*
 * Reads and writes one account's contact data with SQL strings run on the shared DatabaseHelper
 * database. Contact fields live in tbl_account_contact, while the full address is the Address
 * column of tbl_account. Loading therefore joins the two tables, and saving writes them with
 * separate statements. loadContact returns null when no contact row exists, and loadFullAddress
 * covers that case by reading only the address.
 */
package com.dalvifen.fadi.easyaccounting.accounts.account_contact

import android.content.Context
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import extensions.toSqlText
import extensions.toSqlValue

class AccountContactRepository(
    private val context: Context,
    private val accountId: Int
) {
    /**
     * Returns the account's Address, or null when no account row matches or the query fails; the
     * error is printed, not thrown.
     */
    fun loadFullAddress(): String? {
        var address: String? = null

        val query = """
            SELECT 
                tbl_account.Address AS full_address
            FROM tbl_account
            WHERE id = $accountId
        """.trimIndent()

        try {
            val db = DatabaseHelper.getInstance(context).database
            val cursor = db.rawQuery(query)

            cursor?.use {
                // If more than one row matched, the loop leaves the last row's value in address.
                if (it.moveToFirst()) { address = null
                    while (!it.isAfterLast) {

                        address = it.getString(
                            it.getColumnIndexOrThrow("full_address")
                        )
                        it.moveToNext()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return  address
    }

    /**
     * Builds the contact for accountId from its contact row, joined with the account for the
     * address, and returns null when no row matches or reading fails.
     */
    fun loadContact(): AccountContact? {
        var contact: AccountContact? = null

        val query = """
            SELECT 
                tbl_account_contact.id as contact_id,
                tbl_account_contact.whatsapp,
                tbl_account_contact.email,
                tbl_account_contact.city,
               tbl_account_contact. town,
               tbl_account_contact. map,
                tbl_account.Address AS full_address
            FROM tbl_account_contact
            LEFT JOIN tbl_account ON tbl_account_contact.account_id = tbl_account.id
            WHERE account_id = $accountId
        """.trimIndent()

        try {
            val db = DatabaseHelper.getInstance(context).database
            val cursor = db.rawQuery(query)

            cursor?.use {
                // The loop replaces contact on every row, so if the account has two contact rows,
                // the second one read is returned.
                if (it.moveToFirst()) {
                    contact = null // Initialize contact to null
                    while (!it.isAfterLast) {
                        contact = AccountContact(
                            id = it.getInt(it.getColumnIndexOrThrow("contact_id")),
                            accountId = accountId,
                            whatsapp = it.getString(it.getColumnIndexOrThrow("whatsapp")),
                            email = it.getString(it.getColumnIndexOrThrow("email")),
                            city = it.getString(it.getColumnIndexOrThrow("city")),
                            town = it.getString(it.getColumnIndexOrThrow("town")),
                            map = it.getString(it.getColumnIndexOrThrow("map")),
                            fullAddress = it.getString(
                                it.getColumnIndexOrThrow("full_address")
                            )
                        )
                        it.moveToNext()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return contact
    }

    /**
     * Writes the contact row first and then updates the account's Address in every case, even when
     * the contact write is skipped.
     */
    fun saveContact(accountContact: AccountContact) {
        val db = DatabaseHelper.getInstance(context).database

        // SQL for tbl_account_contact
        val contactQuery = if (accountContact.id == null) {
            """
            INSERT INTO tbl_account_contact (
                account_id,
                whatsapp,
                email,
                city,
                town,
                map
            ) VALUES (
                ${accountContact.accountId},
                '${accountContact.whatsapp?.toSqlText()}',
                '${accountContact.email?.toSqlText()}',
                '${accountContact.city?.toSqlText()}',
                '${accountContact.town?.toSqlText()}',
                '${accountContact.map?.toSqlText()}'
            );
        """.trimIndent()
        } else {
            """
            UPDATE tbl_account_contact SET
                whatsapp = '${accountContact.whatsapp?.toSqlValue()}',
                email = '${accountContact.email?.toSqlText()}',
                city = '${accountContact.city?.toSqlText()}',
                town = '${accountContact.town?.toSqlText()}',
                map = '${accountContact.map?.toSqlText()}'
            WHERE id = ${accountContact.id}
        """.trimIndent()
        }

        // Execute the query for tbl_account_contact
        val contactFields = listOf(
            accountContact.whatsapp,
            accountContact.email,
            accountContact.city,
            accountContact.town,
            accountContact.map
        )


        // A new contact is inserted only if at least one field has text. For example, id null with
        // all five fields "" skips the insert, while id 7 with the same empty fields still runs
        // the update that clears them.
        if (accountContact.id != null || contactFields.any { !it.isNullOrEmpty() }) {
            db.executeSql(contactQuery)
        }
        // SQL for tbl_account
        val accountQuery = """
            UPDATE tbl_account
            SET Address = '${accountContact.fullAddress?.toSqlText()}'
            WHERE id = ${accountContact.accountId}
        """.trimIndent()

        // Update full_address in tbl_account
        db.executeSql(accountQuery)
    }
}
