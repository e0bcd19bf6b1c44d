/*
 * Persists each report's ticked field names in private shared preferences, keyed by the report's
 * enum name, and matches fields by toString(). toggleField reads, copies and writes back, so it
 * flips membership relative to what is stored.
 */
package com.dalvifen.fadi.easyaccounting.pdfreports.custom_print

import android.content.Context
import android.content.SharedPreferences

class ReportFieldManager(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun saveFields(report: CustomReport, fields: Set<String>) {
        prefs.edit().putStringSet(report.name, fields).apply()
    }

    fun getSelectedFields(report: CustomReport): Set<String> {
        // When nothing is saved this returns an empty set, so no field starts ticked.
        return prefs.getStringSet(report.name, emptySet()) ?: emptySet()
    }

    fun isFieldSelected(report: CustomReport, field: CustomPrintOption): Boolean {
        val selectedFields = getSelectedFields(report)
        return selectedFields.contains(field.toString())
    }

    fun toggleField(report: CustomReport, field: CustomPrintOption) {
        // Copied because the set returned by getStringSet must not be modified. Example: with
        // {NUM, NAME} saved, toggling NAME saves {NUM}.
        val fields = getSelectedFields(report).toMutableSet()

        if (fields.contains(field.toString())) {
            fields.remove(field.toString())
        } else {
            fields.add(field.toString())
        }

        saveFields(report, fields)
    }

    companion object {
        private const val PREFS_NAME = "report_fields_prefs"
    }
}
