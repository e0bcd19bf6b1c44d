/*
 * Copies a file under a new name in its own folder and shares it with a chooser through a
 * FileProvider content URI. copyAndShare and shareReport feed the result of copyFile into
 * shareFile. When the copy fails, copyFile returns null and shareFile then does nothing.
 */
package com.dalvifen.fadi.easyaccounting.premium.mvvm.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.dalvifen.fadi.easyaccounting.startup
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class FileShareHelper(private val context: Context) {

    fun copyFile(originalFilePath: String, newFileName: String): File? {
        return try {
            val originalFile = File(originalFilePath)

            // With the same name, no copy is made and the original file is returned as is.
            if (originalFile.name == newFileName) {
                return originalFile
            }

            val newFile = File(originalFile.parent, newFileName)

            FileInputStream(originalFile).channel.use { inputChannel ->
                FileOutputStream(newFile).channel.use { outputChannel ->
                    outputChannel.transferFrom(inputChannel, 0, inputChannel.size())
                }
            }

            newFile
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    fun shareFile(file: File?) {
        file?.let {
            // FileProvider.getUriForFile throws IllegalArgumentException unless this authority is
            // declared and the file lies under its configured paths.
            val authority = context.packageName + ".provider"

            val fileUri: Uri = FileProvider.getUriForFile(
                context,
                authority,
                it
            )

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "*/*"
                putExtra(Intent.EXTRA_STREAM, fileUri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            context.startActivity(Intent.createChooser(shareIntent, "Share File"))
        }
    }
    fun shareFilePath(originalFilePath: String) {
        shareFile(File(originalFilePath))
    }

    fun copyAndShare(originalFilePath: String, newFileName: String) {
        shareFile(copyFile(originalFilePath, newFileName))
    }


    fun shareReport(newFileName: String): Boolean {
        var isFileExist = false
        val reportPath = startup.cacheFolder + File.separator + "Report.pdf"
        // The check finds .pdf anywhere in the name, so March becomes March.pdf while a.pdf.bak is
        // kept unchanged.
        val pdfPath = if (newFileName.contains(".pdf"))newFileName else "$newFileName.pdf"
        val file = copyFile(reportPath, pdfPath)
        file?.let {
            shareFile(file)
            isFileExist = true
        }



        // True only when the copy succeeded and sharing was started.
        return isFileExist
    }
}
