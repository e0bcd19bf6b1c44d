/*
 * Converts a Double to Turkish words by recursing on place value. The helper splits off millions,
 * thousands and hundreds and concatenates the words, each ending in a space. The public method
 * handles the sign, passes the whole part to the helper and adds the hundredths after "virgül".
 */
package com.dalvifen.fadi.easyaccounting.reports

/**
 * Spells amounts out in Turkish words.
 */
abstract class TurkishNumberWords {

    companion object {

        private val digitWords = arrayOf("sıfır ", "bir ", "iki ", "üç ", "dört ", "beş ", "altı ", "yedi ", "sekiz ", "dokuz ")
        private val tensWords = arrayOf("", "on ", "yirmi ", "otuz ", "kırk ", "elli ", "altmış ", "yetmiş ", "seksen ", "doksan ")

        private fun spellNumber(number: Int): String {
            var spelledNumber = ""

            if (number < 10) {
                // Recursive calls skip zero remainders, so "sıfır" comes back only when the whole
                // part is 0.
                return digitWords[number]
            } else if (number < 100) {
                spelledNumber += tensWords[number / 10] + if (number % 10 != 0) digitWords[number % 10] else ""
            } else if (number < 1000) {
                // A hundreds digit of 1 gives bare "yüz"; 125 gives "yüz " plus the recursive
                // "yirmi beş ".
                spelledNumber += (if (number / 100 == 1) "" else digitWords[number / 100]) + "yüz " + if (number % 100 != 0) spellNumber(number % 100) else ""
            } else if (number < 1000000) {
                // Thousands and millions recurse on the leading group (a leading 1 is dropped before
                // "bin"), then on the rest when it is nonzero.
                spelledNumber += (if (number / 1000 == 1) "" else spellNumber(number / 1000)) + "bin " + if (number % 1000 != 0) spellNumber(number % 1000) else ""
            } else {
                // Unlike in thousands, a leading 1 is kept here, giving "bir milyon ".
                spelledNumber += spellNumber(number / 1000000) + "milyon " + if (number % 1000000 != 0) spellNumber(number % 1000000) else ""
            }

            return spelledNumber
        }

        fun toWords(number: Double): String {
            if (number < 0) {
                return "eksi " + toWords(-number)
            }

            var spelledNumber = ""
            // Truncated toward zero; Kotlin clamps values outside the Int range.
            var longNumber = number.toInt()
            var decimalPart = ((number - longNumber) * 100 + 1e-6).toInt() // the margin keeps 0.29 (0.2899…) at 29

            spelledNumber += spellNumber(longNumber)

            if (decimalPart > 0) {
                // For 2025.5, the decimal part is 50, spelled "elli".
                spelledNumber += " " + "virgül " + spellNumber(decimalPart)
            }

            // The result is not trimmed and keeps the trailing space of its last word.
            return spelledNumber
        }
    }
}
