/*
 * Spells a number in words in the chosen print language by handing it to that language's
 * converter; the `when` lists every Language case, so it needs no else.
 */
@file:JvmName("CurrencyFormatter")

package com.dalvifen.fadi.easyaccounting.reports

import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language

fun format(printingLanguage: Language, number: Double): String = when (printingLanguage) {
    Language.Arabic -> NumberToArabicWords.toArabicWords(number)
    Language.English -> EnglishNumberWords.toWords(number)
    Language.Turkish -> TurkishNumberWords.toWords(number)
    Language.French -> FrenchNumberWords.toWords(number)
}
