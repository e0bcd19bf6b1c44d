/*
 * Tracks whether a local backup has run on the current calendar day, and hands backup runs to
 * WorkManager as either one immediate job or a recurring job every 12 hours, both running
 * LocalBackupWorker. The day marker is a "yyyy-MM-dd" string stored under the BackupPrefs
 * preferences. markBackedUpToday writes it after a run, and isBackedUpToday compares it with
 * today's date.
 */
package com.dalvifen.fadi.easyaccounting.backup.local

import android.content.Context
import androidx.core.content.edit
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class DailyLocalBackup(private val context: Context) {

    companion object {
        private const val PREFS = "BackupPrefs"
        private const val KEY = "DAILY_LOCAL_BACKUP"

        /**
         * Only the stored date string is compared, against today formatted in the device's default
         * time zone. A missing key gives false, and a marker left from an earlier day also reads
         * as not backed up.
         */
        fun isBackedUpToday(context: Context): Boolean {
            val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val saved = sp.getString(KEY, null) ?: return false
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
            return saved == today
        }

        fun markBackedUpToday(context: Context) {
            val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            sp.edit {
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
                putString(KEY, today)
            }
        }
    }

    /**
     * ترسل Worker فوري (مرة واحدة) إلى WorkManager
     */
    fun enqueueImmediateBackup() {
        val workReq = OneTimeWorkRequestBuilder<LocalBackupWorker>()
            .build()
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                "ImmediateBackup",
                ExistingWorkPolicy.KEEP,
                workReq
            )
    }

    /**
     * يجدول Worker دوري (كل 12 ساعة)
     */
    fun schedulePeriodicBackup() {
        val periodicReq = PeriodicWorkRequestBuilder<LocalBackupWorker>(
            12, TimeUnit.HOURS
        ).build()
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                "ScheduledBackup12h",
                ExistingPeriodicWorkPolicy.KEEP,
                periodicReq
            )
    }
}
