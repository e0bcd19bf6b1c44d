/*
 * Lists the supported print languages in picker row order and finds one by code, falling back to
 * Arabic.
 */
package com.dalvifen.fadi.easyaccounting.pdfhelper.print_language

val languages: List<Language> = listOf(
    Language.Arabic,
    Language.English,
    Language.French,
    Language.Turkish,
)

fun findBySymbol(symbol: String): Language {
    return languages.firstOrNull { it.code == symbol } ?: Language.Arabic
}
