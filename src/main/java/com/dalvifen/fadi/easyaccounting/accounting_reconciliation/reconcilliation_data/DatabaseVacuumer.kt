/*
 * Runs SQLite VACUUM, which rebuilds the database file to reclaim the space left by the
 * reconcilers' deletions.
 */
package com.dalvifen.fadi.easyaccounting.accounting_reconciliation.reconcilliation_data

import android.content.Context

import com.dalvifen.fadi.easyaccounting.DatabaseHelper

class DatabaseVacuumer(private val context: Context) {
    fun vacuum() {
        DatabaseHelper.getInstance(context).database.executeSql("vacuum")
    }
}
