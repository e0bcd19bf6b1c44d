/*
 * Turns raw backup errors and the current database folder name into user-facing text from string
 * resources. Both helpers are stateless companion functions, and the display message reads the
 * shared startup.dataFolderName.
 */
package com.dalvifen.fadi.easyaccounting.backup

import android.content.Context
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.startup
import java.util.Locale

internal class BackupUtil {
    companion object {

        fun getErrorMessage(context: Context, error: String): String {


            var err = error
            val lower = err.lowercase(Locale.ROOT)
            // Matching is by substring and ignores case. An error containing "NetworkError"
            // becomes the no-internet text, and one containing "quota" or "403" becomes the quota
            // text. Any other error is returned unchanged.
            if (lower.contains("networkerror")) {
                err = context.getString(R.string.no_internet_connection)
            } else if (lower.contains("quota") || lower.contains("403")) {
                err = context.getString(R.string.drive_quota)
            }

            return err
        }

        fun getDbDisplayMessage(context: Context): String {
            val displayDbName =
                 if (startup.dataFolderName.endsWith(".db")) {
                    startup.dataFolderName.substring(
                        0,
                        startup.dataFolderName.length - 3
                    )
                } else {
                     startup.dataFolderName
                }
            // string resource that takes the display name of the database as its argument
            return context.getString(
                2131953246, if (displayDbName == "data")
                    "قاعدة البيانات الأساسية" else displayDbName
            )
        }
    }
}
