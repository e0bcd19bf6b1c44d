/*
 * Wipes stored preferences: first the DbPManager store, then every preferences file found in the
 * app's shared_prefs folder, cleared by name.
 */
package com.dalvifen.fadi.easyaccounting.utilities

import android.content.Context
import java.io.File

class DataResetManager(private val context: Context) {
    fun clearAllData(onFinish: () -> Unit) {
        try {
            DbPManager(context).clearPrefs()
            val parent = context.filesDir.parentFile!!
            val prefsDir = "${parent.absolutePath}${File.separator}shared_prefs"
            File(prefsDir).listFiles()?.forEach { file ->
                context.getSharedPreferences(
                    file.nameWithoutExtension,
                    Context.MODE_PRIVATE
                ).edit().clear().apply()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }finally {
            // Runs onFinish whether or not clearing threw, including when filesDir has no parent.
            onFinish()
        }
    }
}
