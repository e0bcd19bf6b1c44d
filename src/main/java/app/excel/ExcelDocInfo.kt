/*
 * Pairs an Android Context with a file name; only fileName is public.
 */
package app.excel

import android.content.Context

data class ExcelDocInfo(private val context: Context, val fileName: String)
