/*
 * A WorkManager job that backs up each database file found in startup.externalRoot through
 * LocalBackupManager, then prunes old copies and records the day in DailyLocalBackup. runBlocking
 * lets the synchronous doWork call the manager's suspend functions and wait for them.
 */
package com.dalvifen.fadi.easyaccounting.backup.local

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.startup
import java.io.File
import kotlinx.coroutines.runBlocking

class LocalBackupWorker(private val appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    private val backupManager = LocalBackupManager(appContext)

    /**
     * A file counts when its name ends with PV.dbExtension and is not just that text. The
     * extension is removed with replace, which strips every occurrence. A listing error returns
     * whatever was collected up to that point, and a missing directory gives an empty list.
     */
    private fun listDatabaseNames(): List<String> {
        val dbNames = mutableListOf<String>()
        try {
            val dir = File(startup.externalRoot)
            dir.listFiles()?.forEach { file ->
                if (file.name.endsWith(PV.dbExtension) && file.name!= PV.dbExtension) {
                    dbNames.add(file.name.replace(PV.dbExtension, ""))
                }
            }
        } catch (e: Exception) { }
        return dbNames
    }

     override fun doWork(): Result  {
        return runBlocking {
            try {
                Log.d("LocalBackupWorker", "Backup started")
                val databaseNames = listDatabaseNames()
                var allBackedUp = true
                // Every database is attempted even after one fails, but any single failure fails
                // the whole run and skips both pruning and the day marker. With no databases the
                // loop does nothing, and the run still counts as backed up.
                for (db in databaseNames) {
                    if (!backupManager.backupDatabase(db, "")) allBackedUp = false
                }
                if (!allBackedUp) {
                    Log.e("LocalBackupWorker", "Backup failed")
                    return@runBlocking Result.failure()
                }
                Log.d("LocalBackupWorker", "Backup done")
                // The Boolean result is ignored, so a failed cleanup still ends in success and the
                // day is still marked.
                backupManager.cleanOldBackups()
            } catch (e: Exception) {
                Log.e("LocalBackupWorker", "Backup failed", e)
                return@runBlocking Result.failure()
            }

            try {
                DailyLocalBackup.markBackedUpToday(appContext)
            } catch (e: Exception) {
                Log.e("LocalBackupWorker", "Backup failed", e)
                return@runBlocking Result.failure()
            }
            Result.success()
        }
    }
}
