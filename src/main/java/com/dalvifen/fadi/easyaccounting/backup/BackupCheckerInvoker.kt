/*
 * Runs backup checks, local restores and local backups in background IO coroutines, so callers
 * never wait for them. Each call builds a new BackupChecker or LocalBackupManager from the context
 * and launches its coroutines in a new scope that nothing keeps or cancels.
 */
package com.dalvifen.fadi.easyaccounting.backup

import android.content.Context
import android.net.Uri
import com.dalvifen.fadi.easyaccounting.backup.local.LocalBackupManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object BackupCheckerInvoker {
    fun checkBackupDrive(context: Context) {
        val backupChecker = BackupChecker(context)
        // The drive check and the latest-date lookup run in separate coroutines, so they can
        // finish in either order.
        CoroutineScope(Dispatchers.IO).launch {
            backupChecker.checkDriveBackup()
        }
        CoroutineScope(Dispatchers.IO).launch {
            backupChecker.getLatestDriveBackupDate()
        }
    }


    fun checkBackupLocal(context: Context) {
        val backupChecker = BackupChecker(context)
        CoroutineScope(Dispatchers.IO).launch {
           backupChecker.checkLocalBackup()
        }
    }

    // بدء استعادة قاعدة البيانات المحلية
    fun restoreLocalBackup(
        context: Context,
        uri: Uri,
        onStart: () -> Unit,
        onFinished: (success: Boolean) -> Unit
    ) {
        val manager = LocalBackupManager(context)
        CoroutineScope(Dispatchers.IO).launch {
            // onStart and onFinished both run on the IO thread, not on the caller's thread, so any
            // UI work inside them must switch to the main thread itself.
            onStart()
            val success = manager.restoreDatabase(uri)
            onFinished(success)
        }
    }

  fun takeLocalBackup(
        context: Context,
        dataBaseName: String,
        preName: String,
        onStart: () -> Unit,
        onFinished: (success: Boolean) -> Unit
    ) {

       val manager = LocalBackupManager(context)
        CoroutineScope(Dispatchers.IO).launch {
            onStart()
            // The success flag from the manager goes to onFinished unchanged.
            val success = manager.backupDatabase(dataBaseName, preName=preName)
            onFinished(success)
        }
    }
}
