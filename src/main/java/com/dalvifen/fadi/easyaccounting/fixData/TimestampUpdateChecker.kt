/*
 * Decides whether the LastTimeStampUpdate setting is more than 60 days old. isTimestampStale first
 * calls updateTimestamp, which writes today's date only while the stored value is still '0', then
 * asks SQLite for the whole number of days between now and the stored date.
 */
package com.dalvifen.fadi.easyaccounting.fixData

import android.content.Context
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.Database
import com.dalvifen.fadi.easyaccounting.PV

class TimestampUpdateChecker(private val context: Context) {

    private val database: Database?

    init {
        this.database = DatabaseHelper.getInstance(context).database

    }

    private fun updateTimestamp() {
        try {
            // The AND value = '0' condition makes this a one-time seed: once a date is stored,
            // later calls change nothing.
            val sql = String.format(
                "UPDATE tbl_setting\nSET value = '%s'\nWHERE name = 'LastTimeStampUpdate'\nAND value = '0';",
                PV.todayDate()
            )

            if (database != null) {
                database!!.executeRaw(sql)
            }
        } catch (e: Exception) {
            PV.logError(e.toString())
        }
    }

    // True when the stored timestamp is more than 60 days old
    fun isTimestampStale(): Boolean {
        updateTimestamp()

        var daysDifference = 0

        try {
            // An unset value of 0 yields zero days, and CAST AS INTEGER truncates, so 60.9 days
            // becomes 60; ifnull turns an unparseable date into 0.
            val sql = String.format(
                "SELECT ifnull(CAST ( \n" +
                        "(JulianDay('now') - \n" +
                        "(case value when 0 then JulianDay('now')  else JulianDay(value) end) )\n" +
                        "\n\n" +
                        " AS INTEGER), 0) AS days\n" +
                        "  FROM tbl_setting\n" +
                        " WHERE name = 'LastTimeStampUpdate';\n\n\n\n"
            )

            if (database != null) {
                val cursor = database!!.rawQuery(sql)
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        daysDifference = cursor.getInt(cursor.getColumnIndexOrThrow("days"))
                        cursor.moveToNext()
                    }
                    cursor.close()
                }
            }
        } catch (e: Exception) {
            PV.logError(e.toString())
            // A failed query is treated as not stale.
            return false
        }

        // The comparison is strict, so exactly 60 days is not stale.
        return daysDifference > 60
    }
}
