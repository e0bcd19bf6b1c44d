// These calls stand where the program unhides text kept hidden in its string resources. Nothing
// is decoded here: each method hands the text back unchanged, and those resources stay empty.
package com.dalvifen.fadi.easyaccounting;

/**
 * Pass-through for hidden strings; the returned text is the text given.
 */
public abstract class StringUtils {

    public static String decode(String text) {
        return text;
    }

    public static String fromCodePoints(String text) {
        return text;
    }
}
