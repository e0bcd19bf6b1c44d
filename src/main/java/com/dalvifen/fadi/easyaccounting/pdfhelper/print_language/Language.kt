/*
 * Defines the fixed set of print languages, each with a display name, code, text direction flag
 * and a drawable resource id, plus a lookup by code.
 */
package com.dalvifen.fadi.easyaccounting.pdfhelper.print_language

import com.dalvifen.fadi.easyaccounting.R

sealed class Language(val name: String, val code: String, val isLtr:Boolean,val nameResId: Int) {
    object Arabic : Language("العربية", "ar", false, R.drawable.ic_iraq)
    object English : Language("English", "en",true, R.drawable.ic_uk)
    object French : Language("Français", "fr",true, R.drawable.ic_france)
    object Turkish : Language("Türkçe", "tr",true, R.drawable.ic_turkey)

    companion object{
        fun fromCode(string:String):Language
        {
            // Searches the shared registry list, so any code not in it resolves to Arabic.
            return languages.firstOrNull { it.code == string } ?: Arabic
        }
    }
}
