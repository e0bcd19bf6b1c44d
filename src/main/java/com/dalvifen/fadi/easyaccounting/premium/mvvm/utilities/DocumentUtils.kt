/*
 * Builds a slash-separated path for a DocumentFile by walking up its parents and collecting their
 * names, and returns null if the walk throws.
 */
package com.dalvifen.fadi.easyaccounting.premium.mvvm.utilities

import androidx.documentfile.provider.DocumentFile

abstract class DocumentUtils {
    companion object{
        fun buildPath(documentFile: DocumentFile): String? {
            return try {
                val parts = mutableListOf<String>()
                var current: DocumentFile? = documentFile
                while (current != null) {
                    // The walk stops at the first ancestor without a name; a file named a.pdf in a
                    // folder named Docs gives Docs/a.pdf.
                    val name = current.name ?: break
                    parts.add(name)
                    current = current.parentFile
                }
                // نقلب الترتيب (من الجذر إلى الملف) ونُسلسله بـ "/"
                parts.asReversed().joinToString(separator = "/")
            } catch (e: Exception) {
                null
            }

        }
    }
}
