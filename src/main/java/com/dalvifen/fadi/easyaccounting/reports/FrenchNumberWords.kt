/*
 * Converts a Double to French words. The whole part is split into millions, thousands and a
 * remainder below a thousand, and each group is spelled by the private helper. The first two
 * decimal digits are spelled as a second number after "virgule". A negative input recurses with
 * "moins" in front.
 */
package com.dalvifen.fadi.easyaccounting.reports

/**
 * Spells amounts out in French words.
 */
abstract class FrenchNumberWords {

    companion object {

        /**
         * Indexed directly by values 0–16; every entry ends in a space that callers trim.
         */
        private val unitWords = arrayOf(
            "zéro ",
            "un ",
            "deux ",
            "trois ",
            "quatre ",
            "cinq ",
            "six ",
            "sept ",
            "huit ",
            "neuf ",
            "dix ",
            "onze ",
            "douze ",
            "treize ",
            "quatorze ",
            "quinze ",
            "seize "
        )

        /**
         * Indexed by the tens digit; the helper reaches the 70s and 90s through slots 6 and 8, so
         * slots 7 and 9 are only repeats.
         */
        private val tensWords = arrayOf(
            "", "dix", "vingt", "trente", "quarante", "cinquante", "soixante", "soixante", "quatre-vingt", "quatre-vingt"
        )

        /**
         * Expects 0–999 and returns an empty string for 0.
         */
        private fun spellBelowThousand(number: Int): String {
            var spelledNumber = ""
            var remaining = number

            // Values 1–16 have their own words, so the last two digits are taken in one step.
            // Otherwise the units and tens are read one digit at a time; 70–79 and 90–99 add 10–19.
            if (remaining % 100 < 17) {
                if (remaining % 100 > 0) spelledNumber += unitWords[remaining % 100]
                remaining /= 100
            } else {
                val units = remaining % 10
                remaining /= 10
                when (remaining % 10) {
                    1 -> spelledNumber = "dix-${unitWords[units]}"
                    // For 77, tens digit 7 picks slot 6, "soixante", and the recursive call on 17
                    // gives "dix-sept".
                    7, 9 -> spelledNumber = "${tensWords[remaining % 10 - 1]}-${spellBelowThousand(10 + units)} "
                    else -> spelledNumber = tensWords[remaining % 10] + if (units > 0) "-${unitWords[units]}" else " "
                }
                remaining /= 10
            }

            // What is left is the hundreds digit; a lone 1 gives "cent" with no number in front.
            when (remaining) {
                0 -> {}
                1 -> spelledNumber = "cent $spelledNumber"
                else -> spelledNumber = "${unitWords[remaining]} cent $spelledNumber"
            }

            return spelledNumber.trim()
        }

        fun toWords(number: Double): String {

            if (number == 0.0) {
                return unitWords[0]
            }

            if (number < 0) {
                return "moins ${toWords(-number)}"
            }

            var spelledNumber = ""
            val doubleNumber = number
            val longNumber = doubleNumber.toLong()
            // Only hundredths are kept, so 0.05 becomes 5, spelled "cinq", and later digits are
            // dropped.
            val decimalPart = ((doubleNumber - longNumber) * 100 + 1e-6).toInt() // the margin keeps 0.29 (0.2899…) at 29

            var remaining = longNumber

            var millions = remaining / 1000000
            remaining %= 1000000

            var thousands = remaining / 1000
            remaining %= 1000


            if (millions > 0) {
                // Counts above one go back through this method; 3 gives "trois millions".
                spelledNumber += "${if (millions == 1L) "un million " else "${toWords(millions.toDouble())} millions "}"
            }

            if (thousands > 0) {
                // Exactly one thousand gives "mille" alone; 2–999 thousands are spelled by the
                // helper before "mille".
                spelledNumber += "${
                    if (thousands == 1L) {
                        "mille "
                    } else {
                        if (thousands < 1000) {
                            "${spellBelowThousand(thousands.toInt())} mille "
                        } else {
                            "${spellBelowThousand(thousands.toInt())} mille "
                        }
                    }
                }"
            }

            if (remaining > 0) {
                spelledNumber += "${spellBelowThousand(remaining.toInt())}"
            } else if (longNumber == 0L) {
                spelledNumber = unitWords[0]
            }

            // 1150.75 gives "mille cent cinquante virgule soixante-quinze".
            return "${spelledNumber.trim()}${if (decimalPart > 0) " virgule ${spellBelowThousand(decimalPart)}" else ""}"
        }
    }
}
