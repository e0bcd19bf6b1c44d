/*
 * Turns an amount into English words. The sign is handled first, the whole part is spelled by
 * longToWords and intToWords, and up to two decimal places are read as a whole number of
 * hundredths after "point". intToWords splits a number into millions, thousands, hundreds and
 * tens, recursing on each part.
 */
package com.dalvifen.fadi.easyaccounting.reports

class EnglishNumberWords {
    companion object {
        private val units = arrayOf(
            "zero","one","two","three","four","five","six","seven","eight","nine",
            "ten","eleven","twelve","thirteen","fourteen","fifteen","sixteen",
            "seventeen","eighteen","nineteen"
        )

        /**
         * Indexes 0 and 1 are never read, because intToWords answers anything below 20 from units.
         */
        private val tens = arrayOf(
            "","",
            "twenty","thirty","forty","fifty","sixty","seventy","eighty","ninety"
        )

        fun toWords(amount: Double): String {
            if (amount < 0) return "minus " + toWords(-amount)
            val whole = amount.toLong()
            val frac = ((amount - whole) * 100 + 1e-6).toInt() // the margin keeps 0.29 (0.2899…) at 29
            var result = longToWords(whole)
            // Zero hundredths adds nothing. For example, 3.75 gives frac 75 and "three point
            // seventy five", and digits past the second are dropped.
            if (frac > 0) result += " point " + intToWords(frac)
            return result
        }

        /**
         * Expects num >= 0. Values of a billion or more are spelled as a count of millions.
         */
        private fun longToWords(num: Long): String {
            if (num < 1000000000L) return intToWords(num.toInt())
            // For example, 2500000000 becomes "two thousand five hundred million".
            return longToWords(num / 1000000) + " million" +
                    if (num % 1000000 != 0L) " " + intToWords((num % 1000000).toInt()) else ""
        }

        private fun intToWords(num: Int): String {
            if (num < 20) return units[num]
            if (num < 100) return tens[num / 10] + if (num % 10 != 0) " " + units[num % 10] else ""
            // For example, 115 gives "one hundred and fifteen", while 1005 falls to the thousands
            // step as "one thousand five".
            if (num < 1000) return units[num / 100] + " hundred" +
                    if (num % 100 != 0) " and " + intToWords(num % 100) else ""
            if (num < 1000000) return intToWords(num / 1000) + " thousand" +
                    if (num % 1000 != 0) " " + intToWords(num % 1000) else ""
            return intToWords(num / 1000000) + " million" +
                    if (num % 1000000 != 0) " " + intToWords(num % 1000000) else ""
        }
    }
}
