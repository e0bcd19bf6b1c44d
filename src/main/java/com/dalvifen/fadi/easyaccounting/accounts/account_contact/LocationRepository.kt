/*
 * Supplies the distinct cities and towns already stored in saved contacts, sorted by the query, as
 * suggestions for the contact dialog's chip rows. Both methods follow the same steps: run the
 * query, copy each row's value into a list, and print any error instead of throwing it.
 */
package com.dalvifen.fadi.easyaccounting.accounts.account_contact

import android.content.Context
import com.dalvifen.fadi.easyaccounting.DatabaseHelper

class LocationRepository(private val context: Context) {

    /**
     * Returns an empty list when no contact has a city or the query fails; rows read before a
     * failure stay in the list.
     */
    fun getCities(): List<String> {
        val cities = mutableListOf<String>()
        val query = """SELECT DISTINCT city
FROM tbl_account_contact
WHERE city IS NOT NULL AND city != ''
ORDER BY city"""
        try {
            val db = DatabaseHelper.getInstance(context).database
            val cursor = db.rawQuery(query)

            cursor?.use {
                if (it.moveToFirst()) {
                    while (!it.isAfterLast) {
                        cities.add(
                            it.getString(
                                it.getColumnIndexOrThrow("city")
                            )
                        )
                        it.moveToNext()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // filter returns a new read-only list, so callers never get the mutable list built above.
        return cities.filter { it != "" }
    }

    /**
     * Same contract as getCities, applied to the town column.
     */
    fun getTowns(): List<String> {
        val towns = mutableListOf<String>()
        val query = """SELECT DISTINCT town
FROM tbl_account_contact
WHERE town IS NOT NULL AND town != ''
ORDER BY town"""
        try {
            val db = DatabaseHelper.getInstance(context).database
            val cursor = db.rawQuery(query)

            cursor?.use {
                if (it.moveToFirst()) {
                    while (!it.isAfterLast) {
                        towns.add(
                            it.getString(
                                it.getColumnIndexOrThrow("town")
                            )
                        )
                        it.moveToNext()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return towns.filter { it != "" }
    }
}
