package com.dalvifen.fadi.easyaccounting.reports

import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language

/**
 * As an expression, this when must cover every Language value, so adding a language needs a new
 * branch here.
 */
fun toWordsIn(printingLanguage: Language, number: Double): String = when (printingLanguage) {
    Language.Arabic -> NumberToArabicWords.literalValueOf(number)
    Language.English -> EnglishNumberWords.toWords(number)
    Language.Turkish -> TurkishNumberWords.toWords(number)
    Language.French -> FrenchNumberWords.toWords(number)
}
