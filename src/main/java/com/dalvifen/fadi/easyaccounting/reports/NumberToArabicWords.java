/*
 * Converts a Number into Arabic words through a lookup map of digit, tens, hundred and
 * power-of-thousand words. toArabicWords splits the value's decimal text at the dot, spells the
 * whole part with spell, and writes any fraction as its digits over a power of ten. spell reverses
 * the digit string so that index i is the digit for 10^i, builds one word per digit in three-digit
 * groups, and then joins the words from the lowest digit to the highest.
 */
package com.dalvifen.fadi.easyaccounting.reports;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class NumberToArabicWords {

    /**
     * Keyed by numeric value: 0–9, the tens 10–90, 100, and 1000 up to 10^18. spell finds units by
     * digit, tens by digit*10, hundreds for digits 0 and 1 by digit*100, and group names by place.
     * Some values carry trailing spaces, and the exact-match checks in spell depend on them.
     */
    private static final Map<Long, String> numberWords = new HashMap<>( );

    static {
        numberWords.put(0l, "صفر ");
        numberWords.put(1l, "واحد  ");
        numberWords.put(2l, "إثنان");
        numberWords.put(3l, "ثلاثة ");
        numberWords.put(4l, "أربعة ");
        numberWords.put(5l, "خمسة");
        numberWords.put(6l, "ستة ");
        numberWords.put(7l, "سبعة ");
        numberWords.put(8l, "ثمانية");
        numberWords.put(9l, "تسعة ");
        numberWords.put(10l, "عشرة");
        numberWords.put(20l, "عشرون ");
        numberWords.put(30l, "ثلاثون ");
        numberWords.put(40l, "أربعون ");
        numberWords.put(50l, "خمسون ");
        numberWords.put(60l, "ستون ");
        numberWords.put(70l, "سبعون ");
        numberWords.put(80l, "ثمانون ");
        numberWords.put(90l, "تسعون ");
        numberWords.put(100l, "مائة ");
        numberWords.put(1000l, "الف ");
        numberWords.put(1000000l, "مليون ");
        numberWords.put(1000000000l, "مليار ");
        numberWords.put(1000000000000l, "بليون ");
        numberWords.put(1000000000000000l, "بليار ");
        numberWords.put(1000000000000000000l, "تريليون ");
    }

    public static String toArabicWords(Number number) {
        // Anything whose double value is above Long.MAX_VALUE gets a fixed phrase built on the
        // largest long rather than being spelled.
        if (number.doubleValue() > Long.MAX_VALUE) {
            return " اكبر من " + spell(Long.MAX_VALUE);
        }
        String[] number_Strings;
        String whole_number_string;
        long whole_number;
        long fractional_number = 0;
        String whole_2_String;
        String fractional_number_string = "";
        int decimal_places = 0;
        // A Double prints in scientific form (for example 1.23456785E7 for 12345678.5), which the
        // dot split cannot read, so such values are cut to their long part and lose any fraction.
        boolean result = String.valueOf(number).toLowerCase().contains("e");
        if (result) {
            number = Long.valueOf(number.longValue());
        }
        // For 0.05, the parts are "0" and "05". The fraction parses as 5 because leading zeros are
        // lost, but decimal_places uses the text length, 2, so the result reads as 5 of 100.
        number_Strings = String.valueOf(number).split("\\.");
        whole_number_string = number_Strings[0];
        whole_number = Long.valueOf(whole_number_string).longValue();

        // An integer type has no dot and gives one part. A Double such as 12.0 gives "0", so
        // fractional_number stays 0 and no fraction text is added.
        if (number_Strings.length == 2) {
            fractional_number = Long.valueOf(number_Strings[1]).longValue();
        }

        if (fractional_number > 0) {
            decimal_places = number_Strings[1].length();
        }

        // For a pure fraction such as 0.25, the whole part is left out, so the text starts with
        // the fraction rather than the zero word.
        if ((whole_number == 0) && (fractional_number != 0)) {
            whole_2_String = "";
        } else {
            whole_2_String = spell(whole_number);
        }

        if (fractional_number > 0) {
            fractional_number_string = spell(fractional_number) + " من " + spell(Double.valueOf(Math.pow(10, decimal_places)).longValue());
        }
        // The product is non-zero only when both parts are non-zero, so the conjunction appears
        // only when a whole part and a fraction both appear.
        String multiply_string = fractional_number * whole_number != 0 ? " و " : "";
        String closing_String = whole_2_String + multiply_string + fractional_number_string;
        closing_String = closing_String.replace(" ان", "ان");
        return closing_String;

    }

    /**
     * place is the size of the current three-digit group, and rem (1, 10 or 100) picks the unit,
     * tens or hundreds rule. Each digit fills string_place[i]. The tens and hundreds rules also
     * rewrite the entries below them, so digits must be handled in ascending order.
     */
    private static String spell(long n) {
        long place = 0;
        StringBuffer strBuffWholeNumber = new StringBuffer(Long.valueOf(n).toString());
        strBuffWholeNumber.reverse();
        String str_zero = "صفر ";
        // After the reverse, a minus sign is the last character. Leaving it out of numOfDigits
        // keeps the loop from parsing it as a digit.
        boolean negative = strBuffWholeNumber.charAt(strBuffWholeNumber.length() - 1) == '-';
        int numOfDigits = (negative) ? strBuffWholeNumber.length() - 1 : strBuffWholeNumber.length();
        String[] string_place = new String[numOfDigits];
        for (int i = 0; i < numOfDigits; ++i) {
            Long digit = Long.valueOf(String.valueOf(strBuffWholeNumber.charAt(i)));
            // place changes only at the start of a group: i=0 gives 1, i=3 gives 1000, i=6 gives
            // 10^6.
            if ((i % 3) == 0) {
                place = Double.valueOf(Math.pow(10, (i))).longValue();
            }
            int reminder = (i % 3);
            int rem = Double.valueOf(Math.pow(10, reminder)).intValue();
            switch (rem) {
                case 1: {
                    // Only the top digit of the number, when it is the units digit of a
                    // thousand-or-higher group, names the group here. For 5000, i=3 gives the
                    // digit word plus the plural thousands form. The words for lower groups are
                    // added by the tens or hundreds rule.
                    if ((place > 1) && ((i + 1) == numOfDigits)) {
                        switch (digit.intValue()) {
                            case 1:
                                string_place[i] = numberWords.get(place);
                                break;

                            case 2:
                                string_place[i] = numberWords.get((place)) + "ان";
                                break;

                            default:
                                if (place == 1000l) string_place[i] = numberWords.get(digit) + " الاف";
                                else if (place == 1000000l) string_place[i] = numberWords.get(digit) + " ملايين";
                                else string_place[i] = numberWords.get(digit) + " " + numberWords.get((place)) + "ات";
                                break;
                        }

                    } else
                        string_place[i] = numberWords.get(digit);

                    break;
                }

                case 10: {

                    // Works on the units word below at i-1. For a tens digit of 1, the one word
                    // loses its first character and the two word loses its last.
                    String previous_place_word = string_place[i - 1];
                    if (digit.longValue() == 1) {
                        if (previous_place_word.equals("واحد  ")) previous_place_word = previous_place_word.substring(1);
                        else if (previous_place_word.equals("إثنان"))
                            previous_place_word = previous_place_word.substring(0, previous_place_word.length() - 1);
                    }
                    // For the top group, exactly ten units of the group (units word is zero) gets
                    // a fixed plural phrase. Any other tens value gets the tens word plus the
                    // group name.
                    if ((place > 1) && ((i + 1) == numOfDigits))
                        if ((digit.longValue() == 1) && (previous_place_word.equals("صفر ")))
                            if (place == 1000l) string_place[i] = "عشرةالاف ";
                            else if (place == 1000000l) string_place[i] = "عشرةملايين ";
                            else string_place[i] = "عشرة " + numberWords.get((place)) + "ات";
                        else
                            string_place[i] = numberWords.get(digit * 10) + " " + numberWords.get(place);
                    else
                        string_place[i] = numberWords.get(digit * 10);

                    // When the tens digit is non-zero, the two entries swap. The join puts higher
                    // indices first, so 25 reads as the units word, then the conjunction, then the
                    // tens word. With a zero tens digit, the zero word stays at i and is dropped
                    // later.
                    if (digit.longValue() != 0) {
                        string_place[i - 1] = string_place[i];
                        string_place[i] = previous_place_word;
                    }
                    break;
                }

                // For digits 3 and up, the digit word is trimmed, loses its last letter (two
                // letters for 8), and takes the hundred word. The digit 2 has a fixed dual form.
                // For 0 and 1 the map gives the zero word and the hundred word.
                case 100:
                    String closing_String;
                    if (digit > 2) {
                        String temp_string = numberWords.get((digit)).trim();
                        closing_String = temp_string.substring(0, temp_string.length() - ((digit == 8l) ? 2 : 1)) + "مائة ";
                    } else if (digit == 2l)
                        closing_String = "مائتان";
                    else
                        closing_String = numberWords.get(digit * 100);

                    // In a group above the units, the group name is attached to entry i-2, which
                    // after a tens swap holds the tens word. Only an exact map-word match gets the
                    // name: plural for keys 3–10, plain otherwise. When nothing matches, nothing
                    // is added, yet flag_condition is still set.
                    if (place > 1) {
                        boolean flag_condition = false;
                        if (!(string_place[i - 2].equals(str_zero))) {
                            Set set = numberWords.keySet();
                            for (Object aNumber_words_keys : set) {
                                Long key = (Long) aNumber_words_keys;
                                String value = numberWords.get(key);
                                if (value.equals(string_place[i - 2])) {
                                    if ((key > 2) && (key <= 10)) {
                                        if (place == 1000l)
                                            string_place[i - 2] += " الاف";
                                        else if (place == 1000000l)
                                            string_place[i - 2] += " ملايين";
                                        else
                                            string_place[i - 2] += " " + numberWords.get((place)) + "ات";
                                    } else
                                        string_place[i - 2] += " " + numberWords.get((place));
                                    break;
                                }
                            }

                            flag_condition = true;
                        }

                        // When the group's units entry is zero, for example at 300000, the group
                        // name goes after a non-zero hundreds word instead.
                        if (!flag_condition && ((place > 1) && (digit.longValue() != 0)))
                            closing_String += " " + numberWords.get(place);
                    }

                    string_place[i] = closing_String;
                    break;

            }

        }
        String return_str = "";
        // Zero-word entries are skipped. The conjunction is used unless the text so far starts
        // with the ten word and the entry below is not zero. The empty check runs first, so
        // string_place[i - 1] is never read at i=0.
        for (int i = 0; i < numOfDigits; i++)
            if (!string_place[i].equals(str_zero)) {
                string_place[i] = string_place[i].trim();
                //application of the separator
                return_str = string_place[i] + ((!return_str.isEmpty() && (!(return_str.startsWith("عشرة")) || (string_place[i - 1].equals(str_zero)))) ? " و" : " ") + return_str;
            }

        // An empty join means every digit was zero, so 0 returns the zero word. A negative value
        // gets a prefix word.
        return_str = (!return_str.isEmpty()) ? ((negative) ? "سالب " + return_str : return_str).trim() : str_zero;

        return return_str;
    }

}
