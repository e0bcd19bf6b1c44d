/*
 * Stores the chosen print language code in private shared preferences behind one lazily created,
 * process-wide instance. Reads map the stored code back to a Language, and a missing or unknown
 * code gives Arabic.
 */
package com.dalvifen.fadi.easyaccounting.pdfhelper.print_language

import android.content.Context
import android.content.SharedPreferences

class LanguagePreferences private constructor(context: Context){
    private val sharedPreferences = context.getSharedPreferences("printing_language_preferences", Context.MODE_PRIVATE)
    private val editor : SharedPreferences.Editor = sharedPreferences.edit()

    companion object {
        private val DEFAULT_LANGUAGE = Language.Arabic.code

        // Singleton instance
        @Volatile
        private var INSTANCE: LanguagePreferences? = null

        fun getInstance(context: Context): LanguagePreferences {
            // Double-checked locking with the volatile field lets concurrent first callers build
            // only one instance.
            return INSTANCE ?: synchronized(this) {
                // The application context is kept so the singleton never holds on to an activity.
                INSTANCE ?: LanguagePreferences(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }

    fun getLanguage() : Language  {
        val symbol=sharedPreferences.getString("language", DEFAULT_LANGUAGE) ?: DEFAULT_LANGUAGE
        return Language.fromCode(symbol)

    }

    fun setLanguage(value: Language) {
        editor.putString("language", value.code)
        // apply commits asynchronously, reusing the single editor created with the instance.
        editor.apply()
    }
}
