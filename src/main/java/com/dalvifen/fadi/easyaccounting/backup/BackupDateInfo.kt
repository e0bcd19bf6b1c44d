/*
 * Holds a backup's name and date, both as plain strings.
 */
package com.dalvifen.fadi.easyaccounting.backup

internal data class BackupDateInfo(
    val backupName: String = "",
    val backupDate: String = ""
)
