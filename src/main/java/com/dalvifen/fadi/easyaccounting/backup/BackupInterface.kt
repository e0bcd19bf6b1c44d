/*
 * Callbacks for a backup run's overall start and finish, and for each named database's start and
 * result.
 */
package com.dalvifen.fadi.easyaccounting.backup

interface BackupInterface {
    fun onStart()
    fun onDatabaseStart(databaseName: String)
    fun onResult(databaseName: String, isSuccess: Boolean, message: String)
    fun onFinish()
}
