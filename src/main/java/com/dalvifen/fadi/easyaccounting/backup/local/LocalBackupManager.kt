/*
 * Copies database files from startup.externalRoot into a document-tree folder chosen by the user,
 * prunes that folder, and copies a chosen backup back into place. Each method reads the folder
 * from the "backup_folder_uri" key in "local_backup_prefs", and only saveBackupFolder writes that
 * key. Until it has been called, backup and cleanup return false, lookup returns null, and the
 * accessibility check reports false. backupDatabase and cleanOldBackups run on the IO dispatcher
 * and turn any exception into false. The worker calls them in that order, so pruning already
 * counts the new copy.
 */
package com.dalvifen.fadi.easyaccounting.backup.local

import android.content.Context
import android.net.Uri
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.documentfile.provider.DocumentFile
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.startup
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocalBackupManager(private val context: Context) {

    suspend fun backupDatabase(dataBaseName: String, preName: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val sharedPreferences = context.getSharedPreferences("local_backup_prefs", Context.MODE_PRIVATE)
            val folderUri = sharedPreferences.getString("backup_folder_uri", null) ?: return@withContext false

            val treeUri = Uri.parse(folderUri)

            // For example, "shop" is read from "<root>/shop.db", while "shop.db" is used
            // unchanged. contains() matches ".db" anywhere in the name, not only at the end.
            val dbSuffix = if (!dataBaseName.contains(".db")) ".db" else ""
            val currentDbPath = "${startup.externalRoot}/$dataBaseName$dbSuffix"
            val documentFile = DocumentFile.fromTreeUri(context, treeUri)

            // Every ".db" occurrence is removed, not just a trailing one, to form the base of the
            // backup file name.
            var baseName =  dataBaseName.replace(".db", "")

          var userPart =  PM.getStringWithDefault(PM.names.id,context,"")

            // A non-empty value from PM becomes " [UserID_<value>]" appended after the timestamp.
            // An empty value adds nothing.
            if(userPart.length > 0 ){
                userPart = " [UserID_"+userPart+"]"
            }else{
                userPart = ""
            }
            // The "_[" right after preName plus baseName is where cleanOldBackups splits names.
            // Those two parts therefore decide which pruning group a copy joins: with preName ""
            // and base "shop", the name starts "shop_[", and the copy is grouped under "shop".
            val fileName = "$preName" + "$baseName" + "_[${PV.todayDate()}][${PV.currentTimeWithOptions(true,false,"_")}]$userPart" + PV.dbExtension
            // A file already holding exactly this name, such as one made at the same timestamp, is
            // removed before the new file is created.
            val existingFile = documentFile?.findFile(fileName)
            existingFile?.delete()
            val dbFile = documentFile?.createFile("application/octet-stream", fileName)

            val pfd = context.contentResolver.openFileDescriptor(dbFile!!.uri, "w")
            pfd?.use { fd ->
                FileInputStream(currentDbPath).use { input ->
                    FileOutputStream(fd.fileDescriptor).use { output ->
                        val inChannel = input.channel
                        val outChannel = output.channel
                        // The whole source is copied in one channel transfer from offset 0. The
                        // size is read once at the start, so bytes written to the database during
                        // the copy are not included.
                        outChannel.transferFrom(inChannel, 0, inChannel.size())
                        inChannel.close()
                        outChannel.close()
                    }
                }
            }

            return@withContext true
        } catch (e: Exception) {
            return@withContext false
        }
    }


    suspend fun cleanOldBackups(): Boolean = withContext(Dispatchers.IO) {
        try {
            val sharedPreferences = context.getSharedPreferences("local_backup_prefs", Context.MODE_PRIVATE)
            val folderUriString = sharedPreferences.getString("backup_folder_uri", null) ?: return@withContext false

            val treeUri = Uri.parse(folderUriString)
            val folder = DocumentFile.fromTreeUri(context, treeUri) ?: return@withContext false

            val filesByPrefix = mutableMapOf<String, MutableList<DocumentFile>>()

            // نجمع الملفات حسب البادئة (قبل التاريخ والوقت داخل الاسم)
            for (file in folder.listFiles()) {
                val name = file.name ?: continue
                // This is the text before the first "_[". For example, "shop_[a][b].x" groups
                // under "shop". A name without "_[" uses its full name as the key.
                val prefix = name.split("_[").firstOrNull() ?: continue
                filesByPrefix.getOrPut(prefix) { mutableListOf() }.add(file)
            }

            // لكل مجموعة، حذف الأقدم إذا عددها أكثر من 20
            for ((_, files) in filesByPrefix) {
                // Each group keeps its 20 most recently modified files. For example, a group of 23
                // has its 3 oldest files by lastModified deleted, while groups of 20 or fewer are
                // left alone.
                if (files.size > 20) {
                    val sortedFiles = files.sortedBy { it.lastModified() }
                    val excess = sortedFiles.size - 20
                    for (i in 0 until excess) {
                        sortedFiles[i].delete()
                    }
                }
            }

            return@withContext true
        } catch (e: Exception) {
            return@withContext false
        }
    }
    /**
     * The result is the newest entry of any name in the folder by lastModified, including files
     * not made by backupDatabase. It is null when no folder is saved, the tree cannot be opened,
     * or the folder is empty.
     */
    fun findLatestBackup(context: Context): DocumentFile? {
        val sharedPreferences = context.getSharedPreferences("local_backup_prefs", Context.MODE_PRIVATE)
        val folderUriString = sharedPreferences.getString("backup_folder_uri", null) ?: return null

        val folderUri = folderUriString.toUri()
        val folder = DocumentFile.fromTreeUri(context, folderUri) ?: return null

        return folder.listFiles().maxByOrNull { it.lastModified() }
    }

    /**
     * The folder the backups go to, as chosen by the user (a document tree).
     */
    fun saveBackupFolder(folderUri: Uri) {
        context.getSharedPreferences("local_backup_prefs", Context.MODE_PRIVATE).edit {
            putString("backup_folder_uri", folderUri.toString())
        }
    }

    /**
     * Returns true only when the saved URI still opens as a directory the app can write to. A
     * missing key or an unusable URI gives false.
     */
    fun isBackupFolderAccessible(): Boolean {
        val sharedPreferences = context.getSharedPreferences("local_backup_prefs", Context.MODE_PRIVATE)
        val folderUriString = sharedPreferences.getString("backup_folder_uri", null)
        if (folderUriString == null) {
            return false
        }

        val folderUri = folderUriString.toUri()
        val folder = DocumentFile.fromTreeUri(context, folderUri)
        return folder?.isDirectory == true && folder.canWrite()
    }

    /**
     * Overwrites the file at externalRoot/dataFolderName with the chosen document's bytes. It
     * returns false only when the descriptor cannot be opened. Unlike backupDatabase, it does not
     * catch exceptions from the copy, so they reach the caller.
     */
    suspend fun restoreDatabase(uri: Uri): Boolean = withContext(Dispatchers.IO) {
        val destinationPath = "${startup.externalRoot}${File.separator}${startup.dataFolderName}"

        context.contentResolver.openFileDescriptor(uri, "r")?.use { pfd ->
            FileInputStream(pfd.fileDescriptor).use { input ->
                FileOutputStream(destinationPath).use { output ->
                    val inChannel = input.channel
                    val outChannel = output.channel
                    outChannel.transferFrom(inChannel, 0, inChannel.size())
                    inChannel.close()
                    outChannel.close()
                }
            }
            PV.isLicensed = true
            return@withContext true
        } ?: return@withContext false
    }

}
