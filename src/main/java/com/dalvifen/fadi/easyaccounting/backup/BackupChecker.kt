/*
 * Checks Google Drive and a local backup folder for backups and reports what it finds as local
 * broadcasts. Every broadcast uses the same action string, with an extra of "backup_not_taken",
 * "backup_latest" or "backup_local_enabled". Both Drive checks first reload the last signed-in
 * account into the shared account field. They then build a Drive helper, find the backup folder by
 * name and list its files, waiting up to 60 seconds. checkDriveBackup looks for any file created
 * in the last two days, while getLatestDriveBackupDate formats, broadcasts and returns the newest
 * creation time. Drive errors are printed and swallowed, so no broadcast is sent when one occurs.
 */
package com.dalvifen.fadi.easyaccounting.backup

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.api.client.util.DateTime
import com.google.api.services.drive.model.FileList
import com.google.android.gms.tasks.Tasks
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.backup.local.LocalBackupManager
import drive.DriveServiceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class BackupChecker(private val appContext: Context) {

    private val notificationManager =
        appContext.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Overwritten at the start of each Drive check, so a sign-out between calls is picked up; null
     * there ends the check early.
     */
    private var account: GoogleSignInAccount? = null

    /**
     * All three broadcasts share one action, so receivers tell them apart by which extra is
     * present.
     */
    private fun sendLatestBackup(latestBackup: String) {
        val intent = Intent("com.dalvifen.fadi.easyaccounting.backup_status")
        intent.putExtra("backup_latest", latestBackup)
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }

    private fun sendBackupNotTaken() {
        val intent = Intent("com.dalvifen.fadi.easyaccounting.backup_status")
        intent.putExtra("backup_not_taken", true)
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }

    fun getAccount(): GoogleSignInAccount? {
        return account
    }

    fun setAccount(account: GoogleSignInAccount?) {
        this.account = account
    }

    /**
     * Runs on the IO dispatcher because execute() and Tasks.await block. Finding a recent file
     * returns with no broadcast, so the absence of a message means a recent backup exists.
     */
    suspend fun checkDriveBackup() {
        withContext(Dispatchers.IO) {

            // broadcasts "backup not taken" when no Drive backup exists from the last 2 days
            try {
                //this is the main folder name which we want to backup to or read backup from
                val BackupFolderName: String = appContext.getString(R.string.g65)

                setAccount(GoogleSignIn.getLastSignedInAccount(appContext))
                if (getAccount() == null) {
                    sendBackupNotTaken()
                    return@withContext
                }
                //here we want to search for the folder id trough his name
                val helper = GoogleDriveHelper(
                    DriveServiceFactory.create(
                        appContext,
                        getAccount(),
                        BackupFolderName
                    )
                )

                var folder: String? = null
                // Matches only non-trashed folders whose name equals the resource string exactly.
                val result: FileList =
                    helper.drive().files().list()
                        .setQ(
                            ("mimeType = 'application/vnd.google-apps.folder'"
                                    + " and name = '" + BackupFolderName + "' and trashed = false ")
                        )
                        .setSpaces("drive")
                        .execute()
                // If several folders share the name, only the first one returned is searched.
                if (result.files.size > 0) {
                    folder = result.files[0].id
                }
                if (folder == null) {
                    sendBackupNotTaken()
                    return@withContext
                }

                // Cutoff: 2 days ago
                val twoDaysAgoCal = Calendar.getInstance()
                // Run on day 10 at 10:00, the cutoff is day 8 at 10:00, so a file created on day 8
                // at 09:59 does not count.
                twoDaysAgoCal.add(Calendar.DAY_OF_YEAR, -2)
                val filesTask = helper.listFiles(folder)
                // A timeout or task failure throws, lands in the catch below and sends no
                // broadcast at all.
                val files = Tasks.await(filesTask, 60, TimeUnit.SECONDS)

                for (file in files) {
                    val createdTime = file.createdTime()
                    // Files without a creation time are skipped; if every file lacks one, "backup
                    // not taken" is sent.
                    if (createdTime != null) {
                        val date = getCreatedDate(createdTime)
                        if (date.after(twoDaysAgoCal.time)) {
                            //he took his backup in the last 2 days
                            return@withContext
                        }
                    }
                }

                //he didn't take a backup in the last 2 days
                sendBackupNotTaken()
            } catch (e: Exception) {
                // Any failure here, including network errors, leaves receivers with no message
                // instead of "backup not taken".
                e.printStackTrace()
            }
        }
    }

    /**
     * The flag is sent as the string "true" or "false", not as a boolean extra, so receivers must
     * read it as a string.
     */
    suspend fun checkLocalBackup() {
        val backupManager = LocalBackupManager(appContext)
        val isLocalBackupEnabled =
            backupManager.isBackupFolderAccessible()
        val intent = Intent("com.dalvifen.fadi.easyaccounting.backup_status")
        intent.putExtra("backup_local_enabled", if (isLocalBackupEnabled) "true" else "false")
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }

    /**
     * Returns null when there is no account, no folder, no dated file or an error. In every other
     * case it both broadcasts and returns the formatted date.
     */
    suspend fun getLatestDriveBackupDate(): String? {
        return withContext(Dispatchers.IO) {
            try {
                val BackupFolderName: String = appContext.getString(R.string.g65)

                setAccount(GoogleSignIn.getLastSignedInAccount(appContext))
                if (getAccount() == null) {
                    return@withContext null
                }
                val helper = GoogleDriveHelper(
                    DriveServiceFactory.create(
                        appContext,
                        getAccount(),
                        BackupFolderName
                    )
                )

                var folder: String? = null
                val result: FileList =
                    helper.drive().files().list()
                        .setQ("mimeType = 'application/vnd.google-apps.folder' and name = '" + BackupFolderName + "' and trashed = false ")
                        .setSpaces("drive")
                        .execute()
                // Same first-match folder rule as in checkDriveBackup.
                if (result.files.isNotEmpty()) {
                    folder = result.files[0].id
                }
                if (folder == null) {
                    return@withContext null
                }

                val filesTask = helper.listFiles(folder)
                val files = Tasks.await(filesTask, 60, TimeUnit.SECONDS)

                // Files without a creation time rank as 0, so they are picked only when no file
                // has a time. An empty list gives null.
                val latestFile = files.maxByOrNull { it.createdTime()?.let { t -> getCreatedDate(t).time } ?: 0L }
                val createdTime = latestFile?.createdTime()
                val latestTime = if (createdTime != null) getCreatedDate(createdTime).time else 0L
                // A result of 0 stands for "no backup found", covering both a null latestFile and
                // a missing creation time.
                if (latestTime == 0L) null else {
                    val latestDate = Date(latestTime)
                    val formattedDate = formatDate(latestDate)
                    sendLatestBackup(formattedDate)
                    formattedDate
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * DateTime.value is milliseconds since the epoch, which is the unit Date expects.
     */
    private fun getCreatedDate(dateTime: DateTime): Date {
        return Date(dateTime.value)

    }

    /**
     * The locale is fixed to English so the output does not vary with the device language: the
     * date, then the 24-hour time in square brackets.
     */
    private fun formatDate(date: Date, format: String = "yyyy-MM-dd [HH:mm]"): String {
        val dateFormat = SimpleDateFormat(format, Locale.ENGLISH)
        return dateFormat.format(date)
    }

    companion object

}
