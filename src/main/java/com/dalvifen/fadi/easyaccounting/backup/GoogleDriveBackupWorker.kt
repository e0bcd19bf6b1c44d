package com.dalvifen.fadi.easyaccounting.backup

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.FileContent
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.startup
import java.io.File
import java.io.IOException
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import model.DriveFolder

/**
 * Uploads every file named in the "filesList" input into a Drive folder named by R.string.g65. It
 * ends the progress notification on success and replaces it with a failure notice otherwise.
 */
class GoogleDriveBackupWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    private val notificationManager: NotificationManager =
        appContext.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private var driveService: Drive? = null

    /**
     * If no account is signed in or setup throws, driveService stays null. doWork then fails and
     * shows the sign-in message.
     */
    init {
       try {
            val account = GoogleSignIn.getLastSignedInAccount(appContext)
           if (account != null)
                driveService = createDriveService(account)
       } catch (e: Exception) {
            e.printStackTrace()
       }
    }


    /**
     * Uploads a file to Google Drive under a specified folder.
     *
     * @param localFile        The local file to be uploaded.
     * @param newFileName      The name of the file on Google Drive.
     * @param mimeType         The MIME type of the file. Example:
     *                        - "text/plain" for plain text files
     *                        - "image/jpeg" for JPEG images
     *                        - "application/pdf" for PDF files
     *                        - "application/vnd.google-apps.spreadsheet" for Google Sheets
     *                        - "application/vnd.android.package-archive" for APK files
     * @param parentFolderId   The ID of the parent folder where the file will be uploaded.
     *
     * @return The ID of the uploaded file on Google Drive, or null if the upload failed.
     */
    private suspend fun uploadFile(
        localFile: java.io.File,
        newFileName: String,
        mimeType: String,
        parentFolderId: String?
    ): String? = withContext(Dispatchers.IO) {
        var fileId: String? = null
        try {
            // With no parent given, the file goes to the Drive root.
            val rootFolderId = parentFolderId?.let { Collections.singletonList(parentFolderId) } ?: Collections.singletonList("root")
            val fileMetadata = com.google.api.services.drive.model.File().setParents(rootFolderId)
                    .setMimeType(mimeType)
                    .setName(newFileName)

            val fileContent = FileContent(mimeType, localFile)

            // A null driveService gives a null id, which the caller treats as a failed upload.
            fileId = driveService?.files()?.create(fileMetadata, fileContent)?.execute()?.id
        } catch (e: Exception) {
            // Exceptions are swallowed here, so a null return is the only failure signal.
            e.printStackTrace()
        }
        fileId
    }

    private suspend fun uploadBackupFile(originalFileName: String, parentFolderId: String?): String? {
        Log.d(TAG, "Uploading file: $originalFileName")
        val localFilePath = startup.externalRoot + File.separator
        val userId = PM.getStringWithDefault(PM.names.id, appContext, "")
        // An empty user id leaves the user tag out of the name.
        val userPart = if (userId.isNotEmpty()) "[UserID_$userId]" else ""
        // Every occurrence of PV.dbExtension is removed, then it is appended once. For "data" the
        // result is "data[<date>][<time>][166][UserID_7]" plus the extension.
        val newFileName = originalFileName.replace(PV.dbExtension, "") +
                "[${PV.todayDate()}][${PV.currentTimeWithOptions(true, false, "_")}][166]$userPart${PV.dbExtension}"
        // Both "data" and "data" plus the extension resolve to the same local file under
        // startup.externalRoot.
        return uploadFile(
            File(localFilePath + if (!originalFileName.endsWith(PV.dbExtension)) "$originalFileName${PV.dbExtension}" else originalFileName),
            newFileName,
            "application/octet-stream", // MIME type for files
            parentFolderId
        )
    }
    private fun createDriveService(account: com.google.android.gms.auth.api.signin.GoogleSignInAccount): Drive {
        // The DRIVE_FILE scope only reaches files this app created or opened, so the folder lookup
        // sees only such folders.
        val scopes = setOf(DriveScopes.DRIVE_FILE)
        val credential = GoogleAccountCredential.usingOAuth2(appContext, scopes)
        credential.selectedAccount = account.account
        val transport = AndroidHttp.newCompatibleTransport()
        val jsonFactory = GsonFactory()
        return Drive.Builder(transport, jsonFactory, credential)
            .setApplicationName(appContext.getString(R.string.g65))
            .build()
    }

    private fun cancelProgressNotification() {
       notificationManager.cancel(2569)
    }

    private fun notifyFailure() {
        // A missing Drive service means sign-in never succeeded, so the message blames sign-in
        // rather than the upload.
        val errorMessage = if (driveService == null) {
            appContext.getString(R.string.sign_in_failed)
        } else {
            appContext.getString(R.string.backup_failed)
        }

        val retryText = appContext.getString(R.string.tap_to_retry)

        // Pending intent to retry backup
        val retryIntent = Intent(appContext, GoogleDriveBackupService::class.java)
        // Tapping retry restarts GoogleDriveBackupService, which shows the progress notification
        // again and restarts the backup.
        val retryPendingIntent = PendingIntent.getService(
            appContext,
            0,
            retryIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val backupText = appContext.getString(R.string.h70)

        val backupIntent = Intent(appContext, BackupReceiver::class.java)
        val backupPendingIntent = PendingIntent.getBroadcast(
            appContext,
            0,
            backupIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(appContext, "backup_channel_id")
            .setContentTitle(appContext.getString(2131951967))
            .setSubText(errorMessage)
            .setContentText(errorMessage)
            .setStyle(NotificationCompat.BigTextStyle().bigText(errorMessage))
            .setSmallIcon(2131755108)
            .addAction(R.drawable.rounded_error_outline_24, retryText, retryPendingIntent)
            .addAction(R.drawable.baseline_backup_24, backupText, backupPendingIntent)
        // The same id as the progress notification, so this notice replaces it.
        notificationManager.notify(2569, builder.build())
    }
    /**
     * runBlocking is acceptable because WorkManager calls Worker.doWork on a background thread.
     */
    override fun doWork(): Result = runBlocking {
        try {
            Log.d(TAG, "Backup started")
            // Missing input gives an empty list. The folder is still ensured and the next run is
            // scheduled.
            val filesList = inputData.getStringArray("filesList")?.toList() ?: emptyList() // Convert to List<String>
            val folderId = createFolderIfNotExist(appContext.getString(R.string.g65), null)?.getId() // Provide the folder name and null parentFolderId
            // Null only when there is no Drive service; a failed folder creation throws
            // IOException instead.
            if (folderId == null) throw UploadFailedException("Failed to create backup folder")

            filesList.forEach { fileName ->
                val backupResultFileId = uploadBackupFile(fileName, folderId) // Provide fileName here
                // The first failed file stops the loop, and files already uploaded stay on Drive.
                if (backupResultFileId == null) throw UploadFailedException("Failed to upload file: $fileName")
            }
            // This slot counts as backed up only after every upload succeeds; the failure paths
            // leave it open, so the next start tries again.
            DailyGoogleDriveBackup.markBackupDoneForSlot(appContext)
            Log.d(TAG, "Backup done")
            cancelProgressNotification()
            Result.success()
        } catch (e: IOException) {
            Log.e(TAG, "Error uploading file IOException")
            notifyFailure()
            // Result.failure tells WorkManager not to retry this work.
            Result.failure()
        } catch (e: Exception) {
            Log.e(TAG, "Error uploading file Exception")
            notifyFailure()
            Result.failure()
        }
    }

    /**
     * Creates a folder in Google Drive if it does not already exist.
     * @param folderName    The name of the folder to create.
     * @param parentFolderId The ID of the parent folder where the new folder will be created.
     * @return The existing or newly created folder, or null when there is no Drive service.
     */
    suspend fun createFolderIfNotExist(folderName: String, parentFolderId: String?): DriveFolder? = withContext(Dispatchers.IO) {
        // Escape the name so it stays a literal inside the Drive query
        val escapedFolderName = folderName.replace("\\", "\\\\").replace("'", "\\'")
        // The query ignores parentFolderId, so a same-named folder anywhere in the visible files
        // is reused.
        val qForeBackUpFolder = "mimeType = 'application/vnd.google-apps.folder' and name = '$escapedFolderName' and trashed = false "
        // Returns null before any network call when there is no Drive service.
        val drive = driveService ?: return@withContext null
        val foederList = drive.files().list().setQ(qForeBackUpFolder)
            .setSpaces("drive")
            .execute()
        val folderObj = DriveFolder()
        // When several folders match, the first one listed is used.
        if (foederList.files.isNotEmpty()) {
            folderObj.setId(foederList.files[0].id)
            folderObj.setName(foederList.files[0].name)
            return@withContext folderObj
        }

        // If the folder doesn't exist, create it.
        val parentFolderIds = parentFolderId?.let { listOf(parentFolderId) } ?: listOf("root")
        val fileMetadata = com.google.api.services.drive.model.File()
            .setParents(parentFolderIds) // Use the parentFolderId parameter here
            .setMimeType("application/vnd.google-apps.folder")
            .setName(folderName)

        val file = driveService?.files()?.create(fileMetadata)?.execute()
        if (file == null) {
            throw IOException("Null result when requesting file creation.")
        }

        // Only the id is set for a new folder, and doWork reads only the id.
        folderObj.setId(file.id)
        return@withContext folderObj

    }

    companion object {
        private const val TAG = "GoogleDriveBackupWorker"
    }

}
