/*
 * Broadcast receiver that stops GoogleDriveBackupService for any intent it receives, without
 * checking the intent's action or extras.
 */
package com.dalvifen.fadi.easyaccounting.backup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BackupReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // إيقاف خدمة النسخ الاحتياطي
        context.stopService(Intent(context, GoogleDriveBackupService::class.java))
    }
}
