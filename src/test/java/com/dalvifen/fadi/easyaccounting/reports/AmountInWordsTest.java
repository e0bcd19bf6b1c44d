package com.dalvifen.fadi.easyaccounting.reports;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The amounts in words that the printed invoices show, in each language. */
public class AmountInWordsTest {

    @Test
    public void englishSpellsTheWholePartAndTwoDecimals() {
        assertEquals("one thousand two hundred and fifty", EnglishNumberWords.Companion.toWords(1250));
        assertEquals("three point fifty", EnglishNumberWords.Companion.toWords(3.5));
        assertEquals("zero point twenty nine", EnglishNumberWords.Companion.toWords(0.29));
        assertEquals("minus seven", EnglishNumberWords.Companion.toWords(-7));
        assertEquals("three thousand million", EnglishNumberWords.Companion.toWords(3e9));
    }

    @Test
    public void frenchSpellsTensSeventiesAndNineties() {
        assertEquals("vingt-cinq", FrenchNumberWords.Companion.toWords(25));
        assertEquals("soixante-quinze", FrenchNumberWords.Companion.toWords(75));
        assertEquals("quatre-vingt-dix-neuf", FrenchNumberWords.Companion.toWords(99));
        assertEquals("deux mille virgule cinq", FrenchNumberWords.Companion.toWords(2000.05));
        assertEquals("zéro virgule cinquante", FrenchNumberWords.Companion.toWords(0.5));
        assertEquals("deux mille millions", FrenchNumberWords.Companion.toWords(2e9));
    }

    @Test
    public void turkishSpellsNegativesAndDecimals() {
        assertEquals("eksi yirmi beş", TurkishNumberWords.Companion.toWords(-25).trim());
        assertEquals("on iki  virgül elli", TurkishNumberWords.Companion.toWords(12.5).trim());
    }

    @Test
    public void arabicSpellsTheFractionOverItsPowerOfTen() {
        assertEquals("إثنا عشرة و خمسة من مائة", NumberToArabicWords.toArabicWords(12.05));
        assertEquals("الفان", NumberToArabicWords.toArabicWords(2000));
        assertEquals("مائة وخمسون", NumberToArabicWords.toArabicWords(150L));
        assertEquals("ثلاثمائة", NumberToArabicWords.toArabicWords(300L));
    }
}
