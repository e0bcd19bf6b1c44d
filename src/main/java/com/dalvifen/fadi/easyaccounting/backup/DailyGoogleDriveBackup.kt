/*
 * Collects local database names and passes them to a one-time WorkManager job running
 * GoogleDriveBackupWorker. If the calling context is a Service, it stops itself when that job
 * succeeds. The companion stores yyyy-MM-dd strings in the BackupPrefs preferences to record
 * whether the alert was shown today and whether the current time slot's backup was done. The slots
 * are morning (before 12:00), none (12:00–19:59) and night (20:00 onward).
 */
package com.dalvifen.fadi.easyaccounting.backup

import android.app.Service
import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.lifecycle.Observer
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.startup
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class DailyGoogleDriveBackup(private val context: Context) {

    fun startBackup() {
        val filesList = listBackupFiles()
        scheduleBackupWork(filesList)

    }

    private fun buildInputData(filesList: List<String>): Data =
        Data.Builder()
            .putStringArray("filesList", filesList.toTypedArray())
            .build()

    private fun listBackupFiles(): List<String> {
        val localFiles = mutableListOf<String>()
        try {
            val externalPath = startup.externalRoot
            val folder = File(externalPath)
            val list = folder.listFiles() ?: return localFiles

            for (file in list) {
                // A file counts if its name contains PV.dbExtension and is more than the extension
                // alone. Every occurrence of the extension is then removed from the name. A
                // missing or unreadable folder, or any exception, gives an empty or partial list.
                if (file.name.contains(PV.dbExtension) &&
                    file.name != PV.dbExtension) {
                    localFiles.add(file.name.replace(PV.dbExtension, ""))
                }
            }
        } catch (e: Exception) {

        }
        return localFiles
    }

    private fun scheduleBackupWork(filesList: List<String>) {
        val constraints = Constraints.Builder()
            .build()

        // With no constraints set, WorkManager applies no network condition. Under linear backoff,
        // retries wait 5, 10, 15 minutes and so on.
        val workRequest = OneTimeWorkRequest
            .Builder(GoogleDriveBackupWorker::class.java)
            .setConstraints(constraints)
            .setInputData(buildInputData(filesList))
            .setBackoffCriteria(BackoffPolicy.LINEAR, 5, TimeUnit.MINUTES)
            .build()

        // REPLACE cancels any unfinished "DailyBackup" job, so only the most recently enqueued
        // file list runs.
        WorkManager
            .getInstance(context)
            .enqueueUniqueWork(
                "DailyBackup",
                ExistingWorkPolicy.REPLACE,
                workRequest
            )

        val workInfoLiveData = WorkManager
            .getInstance(context)
            .getWorkInfoByIdLiveData(workRequest.id)
        // observeForever has no lifecycle owner and must be called on the main thread, as LiveData
        // requires. The observer removes itself at any finished state, but only SUCCEEDED stops
        // the service; a failed or cancelled job leaves it running.
        workInfoLiveData.observeForever(object : Observer<WorkInfo?> {
            override fun onChanged(workInfo: WorkInfo?) {
                if (workInfo != null && workInfo.state.isFinished) {
                    workInfoLiveData.removeObserver(this)
                    if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                        (context as? Service)?.stopSelf()
                    }
                }
            }
        })
    }

    companion object {
        private fun getBackupSlot(): String {
            val now = Calendar.getInstance()
            val hour = now.get(Calendar.HOUR_OF_DAY)

            return when {
                hour < 12 -> "morningBackup"
                hour in 12..19 -> ""
                else -> "nightBackup"
            }


        }

        fun wasAlertShownToday(context: Context): Boolean {
            val prefs = context.getSharedPreferences("BackupPrefs", Context.MODE_PRIVATE)
            val lastShown = prefs.getString("backupAlert", null)
            if (lastShown == null) return false
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
            return lastShown == today
        }
        fun wasBackupDoneForSlot(context: Context): Boolean {
            val slot = getBackupSlot()
            // Between 12:00 and 19:59 this reports true. At 09:00 it is true only if the
            // morningBackup key holds today's date.
            if (slot=="") return true
            val prefs = context.getSharedPreferences("BackupPrefs", Context.MODE_PRIVATE)
            val last = prefs.getString(slot,null)
            if (last==null) return false
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
            return last==today
        }
        fun markAlertShown(context: Context) {
            val prefs = context.getSharedPreferences("BackupPrefs", Context.MODE_PRIVATE)
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
            prefs.edit().putString("backupAlert", today).apply()
        }

        fun markBackupDoneForSlot(context: Context) {
            val slot = getBackupSlot()
            val prefs = context.getSharedPreferences("BackupPrefs", Context.MODE_PRIVATE)
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
            // The slot is recomputed from the current hour. A call at 12:00 for a backup that
            // began at 11:59 therefore records the afternoon slot, not morningBackup.
            prefs.edit().putString(slot, today).apply()

            // After the date is saved, the Drive backup checks start in the background.
            BackupCheckerInvoker.checkBackupDrive(context)
        }
    }
}
