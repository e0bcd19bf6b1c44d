/*
 * Holds a fixed, ordered list of Agent entries and hands it out through one static getter. Each
 * entry is built from three strings: a digit code starting with "00", an Arabic label and a short
 * symbol or abbreviation.
 */
package com.dalvifen.fadi.easyaccounting.payment.choose_agent;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class CountryDialCodes {
    /**
     * Twenty-two entries in display order; the first uses code "00000" and an empty symbol, unlike
     * every other entry.
     */
    private static final List<Agent> countryCodes = CollectionsKt.listOf(
            new Agent("00000","باقي دول العالم",""),
            new Agent("00966","السعودية","ر.س"),
            new Agent("00963","سوريا","ل.س"),
            new Agent("00964","العراق","ع.د"),
            new Agent("0020","مصر","ج.م"),
            new Agent("00962","الأردن","د.ا"),
            new Agent("00967","اليمن","﷼"),
            new Agent("0090","تركيا","₺"),
            new Agent("00972","فلسطين"
                    ,"INS"),
            new Agent("00249","السودان","ج.س"),
            new Agent("00218","ليبيا","ل.د"),
            new Agent("00968","عمان","ر.ع."),
            new Agent("00213","الجزائر","د.ج"),
            new Agent("00216","تونس","د.ت"),
            new Agent("00222","موريتانيا","أ.م"),
            new Agent("00961","لبنان","ل.ل"),
            new Agent("00971","الامارات","د.إ"),
            new Agent("00965","الكويت","د.ك"),
            new Agent("00974","قطر","ر.ق"),
            new Agent("00973","البحرين","ب.د"),
            new Agent("00212","المغرب","د.م"),
            new Agent("0001","الاتحاد الاوروبي","€")


    );

    /**
     * Returns the field itself, so every caller shares the same list instance rather than a copy.
     */
    public static List<Agent> getCountryCodes() {
        return countryCodes;
    }
}
