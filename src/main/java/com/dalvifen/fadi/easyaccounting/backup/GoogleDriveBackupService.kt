/*
 * Runs the backup as a foreground service. onCreate registers a silent, low-importance
 * "backup_channel_id" channel, and each start command posts an ongoing notification under ID 2569
 * before handing off to DailyGoogleDriveBackup. GoogleDriveBackupWorker reuses the same ID and
 * channel: it cancels the notification on success or replaces it with a failure notice.
 */
package com.dalvifen.fadi.easyaccounting.backup

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.dalvifen.fadi.easyaccounting.R

class GoogleDriveBackupService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
    private fun createNotificationChannel() {
        // Channels exist only on API 26 and later, so older versions register nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("backup_channel_id", "Backup Notifications", NotificationManager.IMPORTANCE_LOW)
            channel.setSound(null, null)
            channel.description = "Backup Notifications"

            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }
    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopForeground(true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Create the notification
        val notificationTitle = getString(R.string.backup_in_progress)
        val notificationText = notificationTitle
        val backupText = getString(R.string.h70)

        val backupIntent = Intent(this, BackupReceiver::class.java)
        // With request code 0 and the same intent, every call resolves to one shared broadcast
        // PendingIntent.
        val backupPendingIntent = PendingIntent.getBroadcast(
            this,
            0,
            backupIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        // The channel ID must match the one created in onCreate, or the notification cannot be
        // shown on API 26 and later.
        val notificationBuilder = NotificationCompat.Builder(this, "backup_channel_id")
            .setContentTitle(notificationTitle)
            .setContentText(notificationText)
            .setSmallIcon(2131755108)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notificationText))
            .setProgress(0, 0, true)  // Show indeterminate progress
            .addAction(R.drawable.baseline_backup_24, backupText, backupPendingIntent)
        // Show the notification
        startForeground(2569, notificationBuilder.build())

        // Start the backup work
        val dailyGoogleDriveBackup = DailyGoogleDriveBackup(this)
        // Because the service is START_STICKY, the system may recreate it with a null intent,
        // which starts a backup again.
        dailyGoogleDriveBackup.startBackup()

        // Ask the system to restart the service if it gets killed
        return START_STICKY
    }
}
