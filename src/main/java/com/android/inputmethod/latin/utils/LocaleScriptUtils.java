/*
 * Maps languages to integer script IDs and tests whether a Unicode code point belongs to a given
 * script ID. A static TreeMap from language code to ID is built once at class load.
 * getScriptIdForLocale looks up a locale's language in it, falling back to the empty-key entry.
 * isCodePointInScript switches on the ID and checks inclusive code-point ranges, so each ID used
 * in the map needs a case there. IDs with no case make isCodePointInScript throw.
 */
package com.android.inputmethod.latin.utils;

import java.util.Locale;
import java.util.TreeMap;

public final class LocaleScriptUtils {
    // These definitions refer to 'scripts'.

    public static final int SCRIPT_ARABIC = 0;
    /**
     * Each value is both a map value and a case label in isCodePointInScript. Labels in one switch
     * must be distinct, so reusing a number here stops that method compiling.
     */
    public static final int SCRIPT_ARMENIAN = 1;
    public static final int SCRIPT_BENGALI = 2;
    public static final int SCRIPT_CYRILLIC = 3;
    public static final int SCRIPT_DEVANAGARI = 4;
    public static final int SCRIPT_GEORGIAN = 5;
    public static final int SCRIPT_GREEK = 6;
    public static final int SCRIPT_HEBREW = 7;
    public static final int SCRIPT_KANNADA = 8;
    public static final int SCRIPT_KHMER = 9;
    public static final int SCRIPT_LAO = 10;
    // Letters up to U+02AF.
    public static final int SCRIPT_LATIN = 11;
    public static final int SCRIPT_MALAYALAM = 12;
    public static final int SCRIPT_MYANMAR = 13;
    public static final int SCRIPT_SINHALA = 14;
    public static final int SCRIPT_TAMIL = 15;
    public static final int SCRIPT_TELUGU = 16;
    public static final int SCRIPT_THAI = 17;
    public static final int SCRIPT_TIBETAN = 18;
    public static final int SCRIPT_HINDI = 19;
    public static final int SCRIPT_ARABIC_UG = 20;
    public static final int SCRIPT_ARABIC_UR = 21;
    /**
     * Declaration order is irrelevant; only the number matters. GURMUKHI is 24, while GUJARATI
     * (22) and ORIYA (23) follow it in the source.
     */
    public static final int SCRIPT_GURMUKHI = 24;
    public static final int SCRIPT_GUJARATI = 22;
    public static final int SCRIPT_ORIYA = 23;
    public static final int SCRIPT_MARATHI = 25;
    /**
     * From here on most IDs name a single language. Their cases accept only that language's
     * letters beyond basic ASCII. For example SCRIPT_DE accepts U+00C4..U+00FC, so 'a' (0x61)
     * returns false for it.
     */
    public static final int SCRIPT_RU = 26;
    public static final int SCRIPT_BG = 27;
    public static final int SCRIPT_NB = 28;
    public static final int SCRIPT_HR = 29;
    public static final int SCRIPT_SL = 30;
    public static final int SCRIPT_NE_NP = 31;
    public static final int SCRIPT_SR_LATN = 32;
    public static final int SCRIPT_SR_CYRL = 33;
    public static final int SCRIPT_KK_CYRL = 34;
    public static final int SCRIPT_SK = 35;
    public static final int SCRIPT_UZ = 36;
    public static final int SCRIPT_BE_BY = 37;
    public static final int SCRIPT_TR = 38;
    public static final int SCRIPT_PL = 39;
    public static final int SCRIPT_DA = 40;
    public static final int SCRIPT_SV = 41;
    public static final int SCRIPT_FI = 42;
    public static final int SCRIPT_FIL_PH = 43;
    public static final int SCRIPT_CS = 44;
    public static final int SCRIPT_NL = 45;
    public static final int SCRIPT_UK = 46;
    public static final int SCRIPT_DE = 47;
    public static final int SCRIPT_MY_MM = 48;
    public static final int SCRIPT_VI = 49;
    public static final int SCRIPT_RO = 50;
    public static final int SCRIPT_HU = 51;
    public static final int SCRIPT_AZ_AZ = 52;
    public static final int SCRIPT_JV = 53;
    public static final int SCRIPT_ASM = 54;
    public static final int SCRIPT_KASHMIRI_ARABIC = 55;
    public static final int SCRIPT_MAITHILI = 56; 
    public static final int SCRIPT_KS = 57;
    public static final int SCRIPT_LV = 58;
    public static final int SCRIPT_CA = 59;
    public static final int SCRIPT_ET_EE = 60;
    public static final int SCRIPT_MK = 61;
    public static final int SCRIPT_BS = 62;
    public static final int SCRIPT_FA = 63;
    public static final int SCRIPT_LT = 64;
    public static final int SCRIPT_GL_ES = 65;
    public static final int SCRIPT_PT_PT = 66;
    public static final int SCRIPT_EO = 67;
    public static final int SCRIPT_IS = 68;
    public static final int SCRIPT_AF = 69;
    public static final int SCRIPT_SW = 70;
    public static final int SCRIPT_CEB = 71;
    public static final int SCRIPT_TT = 72;
    public static final int SCRIPT_SQ = 73;
    public static final int SCRIPT_KY = 74;
    public static final int SCRIPT_MG = 75;
    public static final int SCRIPT_CE = 76;
    public static final int SCRIPT_BR = 77;
    public static final int SCRIPT_AST = 78;
    public static final int SCRIPT_AN = 79;
    public static final int SCRIPT_BA = 80;
    public static final int SCRIPT_BRX = 81;
    public static final int SCRIPT_SA = 82;
    /**
     * The value 83 is skipped between SCRIPT_SA and SCRIPT_DOI, and 87 between SCRIPT_KOK_KANNADA
     * and SCRIPT_SAT. Both numbers still appear as bare case labels sharing the DOI and SAT
     * ranges.
     */
    public static final int SCRIPT_DOI = 84;
    public static final int SCRIPT_KOK_DEVA = 85;
    public static final int SCRIPT_KOK_KANNADA = 86;
    public static final int SCRIPT_SAT = 88;
    public static final int SCRIPT_GA = 89;

    /**
     * Keyed by lowercase language code. It is filled only in the static block below and read
     * afterwards by getScriptIdForLocale.
     */
    private static final TreeMap<String, Integer> languageToScriptMap;

    static {
        languageToScriptMap = new TreeMap<String, Integer>();
        // Fallback entry: getScriptIdForLocale uses this value (SCRIPT_LATIN, 11) for any language
        // with no key of its own.
        languageToScriptMap.put("", SCRIPT_LATIN);
        //straight latin languages
        languageToScriptMap.put("da", SCRIPT_LATIN); //danish
        languageToScriptMap.put("de", SCRIPT_LATIN);
        languageToScriptMap.put("en", SCRIPT_LATIN);
        languageToScriptMap.put("es", SCRIPT_LATIN);
        languageToScriptMap.put("fi", SCRIPT_LATIN);
        languageToScriptMap.put("fr", SCRIPT_LATIN);
        languageToScriptMap.put("it", SCRIPT_LATIN);
        languageToScriptMap.put("ms", SCRIPT_LATIN); // MALAY
        languageToScriptMap.put("no", SCRIPT_LATIN); // NORWEGIAN
        languageToScriptMap.put("nb", SCRIPT_LATIN); // NORWEGIAN
        languageToScriptMap.put("pl", SCRIPT_LATIN); // POLISH
        languageToScriptMap.put("sv", SCRIPT_LATIN); // SWEDISH
        languageToScriptMap.put("tr", SCRIPT_LATIN);

        //special scripts languages
        languageToScriptMap.put("ar", SCRIPT_ARABIC); //arabic
        languageToScriptMap.put("hy", SCRIPT_ARMENIAN); //armenian
        languageToScriptMap.put("bn", SCRIPT_BENGALI); //bengali
        languageToScriptMap.put("bg", SCRIPT_CYRILLIC); //bulgarian
        languageToScriptMap.put("sr", SCRIPT_CYRILLIC); //Serbian (Cyrillic)
        languageToScriptMap.put("ru", SCRIPT_CYRILLIC); //russian
        languageToScriptMap.put("ka", SCRIPT_GEORGIAN); //georgian
        languageToScriptMap.put("el", SCRIPT_GREEK); //greek
        languageToScriptMap.put("iw", SCRIPT_HEBREW); //hebrew
        languageToScriptMap.put("km", SCRIPT_KHMER); //cambodian
        languageToScriptMap.put("lo", SCRIPT_LAO); //laotian
        languageToScriptMap.put("ml", SCRIPT_MALAYALAM); //malayalam
        languageToScriptMap.put("my", SCRIPT_MYANMAR); //myanmar
        languageToScriptMap.put("si", SCRIPT_SINHALA); //sinhalese
        languageToScriptMap.put("ta", SCRIPT_TAMIL); //tamil
        languageToScriptMap.put("te", SCRIPT_TELUGU); //telugu
        languageToScriptMap.put("th", SCRIPT_THAI); //thai
        languageToScriptMap.put("bo", SCRIPT_TIBETAN); //tibetan
        languageToScriptMap.put("hi", SCRIPT_HINDI); //hindi
        languageToScriptMap.put("ug", SCRIPT_ARABIC_UG); // uyghur
        languageToScriptMap.put("ur", SCRIPT_ARABIC_UR); //urdu
        languageToScriptMap.put("gu", SCRIPT_GUJARATI); //gujarati
        languageToScriptMap.put("kn", SCRIPT_KANNADA); //Kannada
        languageToScriptMap.put("or", SCRIPT_ORIYA); //Oriya
        languageToScriptMap.put("pa", SCRIPT_GURMUKHI); //punjabi
        languageToScriptMap.put("mr", SCRIPT_MARATHI); // marathi

        //Latin, Cyrillic Languages
        languageToScriptMap.put("ru", SCRIPT_RU);
        languageToScriptMap.put("bg", SCRIPT_BG);
        languageToScriptMap.put("nb", SCRIPT_NB);
        languageToScriptMap.put("hr", SCRIPT_HR);
        languageToScriptMap.put("sl", SCRIPT_SL);
        languageToScriptMap.put("ne", SCRIPT_NE_NP); //Nepali
        languageToScriptMap.put("ne_NP", SCRIPT_NE_NP); //Nepali (Nepal)
        languageToScriptMap.put("ne_IN", SCRIPT_NE_NP); //Nepali (India)
        // Replaces the earlier SCRIPT_CYRILLIC value, so the "sr" key finally holds SCRIPT_SR_LATN
        // (32).
        languageToScriptMap.put("sr", SCRIPT_SR_LATN); //Serbian (Latin)
        languageToScriptMap.put("sr-ru", SCRIPT_SR_CYRL); //Serbian (Cyrillic)
        languageToScriptMap.put("kk", SCRIPT_KK_CYRL); //Kazakh (Cyrillic)
        languageToScriptMap.put("sk", SCRIPT_SK); //Slovak
        languageToScriptMap.put("uz", SCRIPT_UZ); //Uzbek
        languageToScriptMap.put("be", SCRIPT_BE_BY); // belarusian (Cyrillic)
        languageToScriptMap.put("be_BY", SCRIPT_BE_BY); // belarusian (Cyrillic)
        languageToScriptMap.put("tr", SCRIPT_TR); // turkish
        languageToScriptMap.put("pl", SCRIPT_PL); // polish

        // These three override the SCRIPT_LATIN values from the first group, ending as SCRIPT_DA
        // (40), SCRIPT_SV (41) and SCRIPT_FI (42).
        languageToScriptMap.put("da", SCRIPT_DA);
        languageToScriptMap.put("sv", SCRIPT_SV);
        languageToScriptMap.put("fi", SCRIPT_FI);
        languageToScriptMap.put("tl_PH", SCRIPT_FIL_PH); // filipino
        languageToScriptMap.put("cs", SCRIPT_CS);
        languageToScriptMap.put("nl", SCRIPT_NL);
        languageToScriptMap.put("uk", SCRIPT_UK);
        languageToScriptMap.put("gr", SCRIPT_DE);
        languageToScriptMap.put("my_MM", SCRIPT_MY_MM); // MYANMAR
        languageToScriptMap.put("vi", SCRIPT_VI);
        languageToScriptMap.put("ro", SCRIPT_RO);
        languageToScriptMap.put("hu", SCRIPT_HU);
        languageToScriptMap.put("az_AZ", SCRIPT_AZ_AZ);
        languageToScriptMap.put("jv", SCRIPT_JV);
        languageToScriptMap.put("as_IN", SCRIPT_ASM);
        languageToScriptMap.put("sd", SCRIPT_KASHMIRI_ARABIC);
        languageToScriptMap.put("sd-ar", SCRIPT_KASHMIRI_ARABIC);
        languageToScriptMap.put("mai", SCRIPT_MAITHILI);
        languageToScriptMap.put("ks", SCRIPT_KS);
        languageToScriptMap.put("lv", SCRIPT_LV);
        languageToScriptMap.put("ca", SCRIPT_CA);
        languageToScriptMap.put("et_EE", SCRIPT_ET_EE);
        languageToScriptMap.put("mk", SCRIPT_MK);
        languageToScriptMap.put("bs", SCRIPT_BS);
        languageToScriptMap.put("fa", SCRIPT_FA);
        languageToScriptMap.put("lt", SCRIPT_LT);
        languageToScriptMap.put("gl_ES", SCRIPT_GL_ES);
        languageToScriptMap.put("eo", SCRIPT_EO);
        languageToScriptMap.put("is", SCRIPT_IS);
        languageToScriptMap.put("af", SCRIPT_AF);
        languageToScriptMap.put("sw", SCRIPT_SW);
        languageToScriptMap.put("ceb", SCRIPT_CEB);//Cebuano
        languageToScriptMap.put("tt", SCRIPT_TT);//Tatar
        languageToScriptMap.put("sq", SCRIPT_SQ);//Albanian
        languageToScriptMap.put("ky", SCRIPT_KY);//Kirghiz
        languageToScriptMap.put("mg", SCRIPT_MG);//Malagasy
        languageToScriptMap.put("ce", SCRIPT_CE);//Chechen
        languageToScriptMap.put("br", SCRIPT_BR);//Breton
        languageToScriptMap.put("ast", SCRIPT_AST);//Asturian
        languageToScriptMap.put("an", SCRIPT_AN);//Aragonese
        languageToScriptMap.put("ba", SCRIPT_BA);//Bashkir
        languageToScriptMap.put("brx", SCRIPT_BRX);//Bodo
        languageToScriptMap.put("sa", SCRIPT_SA);//Sanskrit
        languageToScriptMap.put("doi", SCRIPT_DOI);//Dogri
        languageToScriptMap.put("kok", SCRIPT_KOK_DEVA);//Konkani
        languageToScriptMap.put("kok-ka", SCRIPT_KOK_KANNADA);//Konkani in Kannada
        languageToScriptMap.put("sat", SCRIPT_SAT); //santali
        languageToScriptMap.put("ga", SCRIPT_GA); //Irish
    }

    /**
     * All ranges are inclusive on both ends. A case either checks ranges directly or falls through
     * to share the next case's ranges, as RU/BG and TT/KY/BA do. An ID with no case, such as 99 or
     * -1, reaches the default branch and throws.
     */
    public static boolean isCodePointInScript(int codepoint, int script) {
        switch (script) {
        case SCRIPT_ARABIC:
            // Example: U+0627 lies in the first range and returns true. U+0700 lies between the
            // first two ranges and returns false.
            return (codepoint >= '\u0600' && codepoint <= '\u06FF')
                || (codepoint >= '\u0750' && codepoint <= '\u07BF')
                || (codepoint >= '\u08A0' && codepoint <= '\u08FF')
                || (codepoint >= 0xFB50 && codepoint <= 0xFDFF)
                || (codepoint >= 0xFE70 && codepoint <= 0xFEFF);
        case SCRIPT_ARMENIAN:
            return (codepoint >= '\u0530' && codepoint <= '\u058F')
                || (codepoint >= 0xFB13 && codepoint <= 0xFB17);
        case SCRIPT_BENGALI:
            return (codepoint >= '\u0980' && codepoint <= '\u09FF');
        case SCRIPT_CYRILLIC:
            // Both a range and a letter test apply. U+0410 is true, while U+0482, a symbol inside
            // the range, is false.
            return codepoint >= '\u0400' && codepoint <= '\u052F'
                    && Character.isLetter(codepoint);
        case SCRIPT_DEVANAGARI:
            return (codepoint >= '\u0900' && codepoint <= '\u097F');
        case SCRIPT_GEORGIAN:
            return (codepoint >= '\u10A0' && codepoint <= '\u10FF')
                || (codepoint >= '\u2D00' && codepoint <= '\u2D2F');
        case SCRIPT_GREEK:
            return (codepoint >= '\u0370' && codepoint <= '\u03FF')
                || (codepoint >= '\u1F00' && codepoint <= '\u1FFF')
                || codepoint == '\u00F2';
        case SCRIPT_HEBREW:
            return (codepoint >= '\u0590' && codepoint <= '\u05FF')
                || (codepoint >= 0xFB1D && codepoint <= 0xFB4F);
        case SCRIPT_KANNADA:
            return (codepoint >= '\u0C80' && codepoint <= '\u0CFF');
        case SCRIPT_KHMER:
            return (codepoint >= '\u1780' && codepoint <= '\u17FF')
                || (codepoint >= '\u19E0' && codepoint <= '\u19FF');
        case SCRIPT_LAO:
            return (codepoint >= '\u0E80' && codepoint <= '\u0EFF');
        case SCRIPT_LATIN:
            // Any letter from U+0000 to U+02AF passes, including ASCII letters. For example 'a'
            // and U+00E9 are true, '5' is not a letter and is false, and U+0300 is above the limit
            // and false.
            return (codepoint <= '\u02AF')
                ? Character.isLetter(codepoint) : false;
        case SCRIPT_MALAYALAM:
            return (codepoint >= '\u0D00' && codepoint <= '\u0D7F');
        case SCRIPT_MYANMAR:
            return (codepoint >= '\u1000' && codepoint <= '\u109F')
                || codepoint >= 0xAA60 && codepoint <= 0xAA7F
                || codepoint >= 0xA9E0 && codepoint <= 0xA9FF;
        case SCRIPT_SINHALA:
            return (codepoint >= '\u0D80' && codepoint <= '\u0DFF');
        case SCRIPT_TAMIL:
            return (codepoint >= '\u0B80' && codepoint <= '\u0BFF');
        case SCRIPT_TELUGU:
            return (codepoint >= '\u0C00' && codepoint <= '\u0C7F');
        case SCRIPT_THAI:
            return (codepoint >= '\u0E00' && codepoint <= '\u0E7F');
        case SCRIPT_TIBETAN:
            return (codepoint >= '\u0F00' && codepoint <= '\u0FFF');
        case SCRIPT_HINDI:
            // Covers the basic Devanagari block plus U+1CD0..U+1CFF and U+A8E0..U+A8FF.
            // SCRIPT_DEVANAGARI checks only the basic block.
            return (codepoint >= '\u0900' && codepoint <= '\u097F')
            || (codepoint >= 0x1CD0 && codepoint <= 0x1CFF)
            || (codepoint >= 0xA8E0 && codepoint <= 0xA8FF);
        case SCRIPT_ARABIC_UG:
            return (codepoint >= '\u0600' && codepoint <= '\u06FF')
            || (codepoint >= 0xFB50 && codepoint <= 0xFDFF)
            || (codepoint >= 0xFE70 && codepoint <= 0xFEFF);
        // Differs from SCRIPT_ARABIC_UG only by the extra range U+0750..U+077F.
        case SCRIPT_ARABIC_UR:
            return (codepoint >= '\u0600' && codepoint <= '\u06FF')
            || (codepoint >= 0x0750 && codepoint <= 0x077F)
                || (codepoint >= 0xFB50 && codepoint <= 0xFDFF)
                || (codepoint >= 0xFE70 && codepoint <= 0xFEFF);
        case SCRIPT_GUJARATI:
            // Three-digit hex literals are code points in the U+0Axx block; 0xA81 is U+0A81.
            return (codepoint >= 0xA81 && codepoint <= 0xAF9);
        case SCRIPT_GURMUKHI:
            return (codepoint >= 0xA01 && codepoint <= 0xA75);
        case SCRIPT_MARATHI:
            return (codepoint >= 0x0900 && codepoint <= 0x097F);
        case SCRIPT_ORIYA:
            return (codepoint >= 0xB01 && codepoint <= 0xB77);
        case SCRIPT_RU:
        case SCRIPT_BG:
            // Shared by SCRIPT_RU and SCRIPT_BG through fall-through. It accepts U+0410..U+044F
            // only, so U+0430 is true and U+0401 is false.
            return (codepoint >= 0x430 && codepoint <= 0x44F)
                    || (codepoint >= 0x410 && codepoint <= 0x42F);
        case SCRIPT_NB:
            return (codepoint >= 0xC2 && codepoint <= 0xF8);
        case SCRIPT_HR:
            return (codepoint >= 0x106 && codepoint <= 0x111)
                    || (codepoint >= 0x160 && codepoint <= 0x161)
                    || (codepoint >= 0x17D && codepoint <= 0x17E);
        case SCRIPT_SL:
            return (codepoint >= 0xC0 && codepoint <= 0x111)
                    || (codepoint >= 0x160 && codepoint <= 0x161)
                    || (codepoint >= 0x17D && codepoint <= 0x17E);
        case SCRIPT_CA:
            return (codepoint >= 0xC0 && codepoint <= 0xFC);
        case SCRIPT_NE_NP:
            return (codepoint >= 0x0900 && codepoint <= 0x097F);
        case SCRIPT_SR_LATN:
            return (codepoint >= 0x106 && codepoint <= 0x111)
                    || (codepoint >= 0x160 && codepoint <= 0x161)
                    || (codepoint >= 0x17D && codepoint <= 0x17E);
        case SCRIPT_SR_CYRL:
            return (codepoint >= 0x402 && codepoint <= 0x451)
                    || (codepoint >= 0x4A2 && codepoint <= 0x4E9);
        case SCRIPT_KK_CYRL:
            return (codepoint >= 0x401 && codepoint <= 0x49B)
                    || (codepoint >= 0x4A2 && codepoint <= 0x4E9);
        case SCRIPT_SK:
            return (codepoint >= 0xC1 && codepoint <= 0xFD)
                    || (codepoint >= 0x10C && codepoint <= 0x17E);
        case SCRIPT_UZ:
            // Accepts only the two code points U+02BB and U+02BC; ordinary letters all return
            // false.
            return (codepoint >= 0x2BB && codepoint <= 0x2BC);
        case SCRIPT_BE_BY:
            return (codepoint >= 0x0401 && codepoint <= 0x045E);
        case SCRIPT_TR:
            return (codepoint >= 0xC2 && codepoint <= 0xFC)
                    || (codepoint >= 0x11E && codepoint <= 0x15F);
        case SCRIPT_PL:
            return (codepoint >= 0xD3 && codepoint <= 0x119)
                    || (codepoint >= 0x141 && codepoint <= 0x17C);
        case SCRIPT_DA:
            return (codepoint >= 0xC5 && codepoint <= 0xF8);
        case SCRIPT_SV:
            return (codepoint >= 0xC4 && codepoint <= 0xF6);
        case SCRIPT_FI:
            return (codepoint >= 0xC4 && codepoint <= 0xF6);
        case SCRIPT_FIL_PH:
            return (codepoint >= 0xD1 && codepoint <= 0xF1);
        case SCRIPT_CS:
            return (codepoint >= 0xC1 && codepoint <= 0x11B)
                    || (codepoint >= 0x147 && codepoint <= 0x17E);
        case SCRIPT_DE:
            return (codepoint >= 0xC4 && codepoint <= 0xFC);
        case SCRIPT_NL:
            return (codepoint >= 0xC4 && codepoint <= 0xFC);
        case SCRIPT_UK:
            return (codepoint >= 0x404 && codepoint <= 0x457)
                || (codepoint >= 0x490 && codepoint <= 0x491);
        case SCRIPT_MY_MM:
            return (codepoint >= '\u1000' && codepoint <= '\u1009');
        case SCRIPT_VI:
            return (codepoint >= 0xC0 && codepoint <= 0x1EF9);
        case SCRIPT_HU:
            return (codepoint >= 0xC1 && codepoint <= 0xFC)
                || (codepoint >= 0x150 && codepoint <= 0x171);
        case SCRIPT_RO:
            return (codepoint >= 0xC2 && codepoint <= 0x103)
                || (codepoint >= 0x218 && codepoint <= 0x21B);
        case SCRIPT_AZ_AZ:
            return (codepoint >= 0xC7 && codepoint <= 0xFC)
                || (codepoint >= 0x11E && codepoint <= 0x259);
        case SCRIPT_JV:
            return (codepoint >= 0xC8 && codepoint <= 0xE9);
        case SCRIPT_ASM:
            return (codepoint >= 0x980 && codepoint <= 0x9FB);
        case SCRIPT_KASHMIRI_ARABIC:
            return (codepoint >= 0x60C && codepoint <= 0x6FE);
        case SCRIPT_MAITHILI:
            return (codepoint >= 0x900 && codepoint <= 0x97F);
        case SCRIPT_KS:
            return (codepoint >= 0x900 && codepoint <= 0x97F);
        case SCRIPT_LV:
            return (codepoint >= 0x100 && codepoint <= 0x17E);
        case SCRIPT_ET_EE:
            return (codepoint >= 0xC4 && codepoint <= 0xFC)
                    || (codepoint >= 0x160 && codepoint <= 0x17E);
        case SCRIPT_MK:
            return (codepoint >= 0x403 && codepoint <= 0x45F);
        case SCRIPT_BS:
            return (codepoint >= 0x106 && codepoint <= 0x111)
                    || (codepoint >= 0x160 && codepoint <= 0x17E);
        case SCRIPT_FA:
            return (codepoint >= 0x627 && codepoint <= 0x6CC)
                    || (codepoint >= 0x200C && codepoint <= 0x200C);
        case SCRIPT_LT:
            return (codepoint >= 0x104 && codepoint <= 0x12F)
                    || (codepoint >= 0x160 && codepoint <= 0x17E);
        case SCRIPT_GL_ES:
            return (codepoint >= 0xC0 && codepoint <= 0xFA);
        case SCRIPT_PT_PT:
            return (codepoint >= 0xC7 && codepoint <= 0xF1);
        case SCRIPT_EO:
            return (codepoint >= 0x108 && codepoint <= 0x16D);
        case SCRIPT_IS:
            return (codepoint >= 0xC1 && codepoint <= 0xFE);
        case SCRIPT_AF:
            return (codepoint >= 0xC1 && codepoint <= 0xFD);
        case SCRIPT_SW:
            // Spans 'A' (0x41) through 'z' (0x7A) as one block. SCRIPT_CEB below stops at 'y'
            // (0x79).
            return (codepoint >= 0x41 && codepoint <= 0x7A);
        case SCRIPT_CEB:
            return (codepoint >= 0x41 && codepoint <= 0x79);
        case SCRIPT_TT:
        case SCRIPT_KY:
        case SCRIPT_BA:
            // Shared by SCRIPT_TT, SCRIPT_KY and SCRIPT_BA through fall-through.
            return (codepoint >= 0x401 && codepoint <= 0x4E9);
        case SCRIPT_SQ:
            return (codepoint >= 0xC7 && codepoint <= 0xEB)
                    || (codepoint >= 0x41 && codepoint <= 0x7A);
        case SCRIPT_MG:
            return (codepoint >= 0xC0 && codepoint <= 0xFF)
                    || (codepoint >= 0x152 && codepoint <= 0x178);
        case SCRIPT_CE:
            return (codepoint >= 0x401 && codepoint <= 0x4CF);
        case SCRIPT_BR:
            return (codepoint >= 0xC0 && codepoint <= 0xFC);
        case SCRIPT_AST:
            return (codepoint >= 0xC1 && codepoint <= 0xFC)
                    || (codepoint >= 0x1E24 && codepoint <= 0x1E37);
        case SCRIPT_AN:
            return (codepoint >= 0xC1 && codepoint <= 0xFC);
        case SCRIPT_BRX:
            return (codepoint >= 0x900 && codepoint <= 0x97F);
        case SCRIPT_SA:
            return (codepoint >= 0x900 && codepoint <= 0x97F);
        // Script IDs given as plain numbers have no language mapped above.
        case 83:
        case SCRIPT_DOI:
            return (codepoint >= 0x900 && codepoint <= 0x97F);
        case SCRIPT_KOK_DEVA:
            return (codepoint >= 0x900 && codepoint <= 0x97F);
        case SCRIPT_KOK_KANNADA:
            // The only case for the Kannada block besides SCRIPT_KANNADA, and it ends earlier, at
            // U+0CF2 rather than U+0CFF.
            return (codepoint >= 0xC80 && codepoint <= 0xCF2);
        case 87:
        case SCRIPT_SAT:
            return (codepoint >= 0x900 && codepoint <= 0x97F);
        case SCRIPT_GA:
            return (codepoint >= 0xC1 && codepoint <= 0xFA);
        case 90:
            return (codepoint >= 0xC4 && codepoint <= 0xFC)
                    || (codepoint >= 0x3B2 && codepoint <= 0x3B2);
        case 91:
            return (codepoint >= 0xC4 && codepoint <= 0xFC);
        case 92:
            return (codepoint >= 0x401 && codepoint <= 0x4F3);
        case 93:
            return (codepoint >= 0x401 && codepoint <= 0x4E9);
        case 94:
            return (codepoint >= 0xC0 && codepoint <= 0xFC);
        case 95:
            return (codepoint >= 0xC8 && codepoint <= 0xE9);
        case 96:
            return (codepoint >= 0xD1 && codepoint <= 0xF1);
        case 97:
            return (codepoint >= 0xC0 && codepoint <= 0xFF)
                    || (codepoint >= 0x174 && codepoint <= 0x1EF3);
        case 98:
            return (codepoint >= 0x401 && codepoint <= 0x451);
        default:
            // The message carries the unmatched ID, e.g. "Impossible value of script: 99".
            throw new RuntimeException("Impossible value of script: " + script);
        }
    }

    /**
     * Uses only the part of the language code before the first '_' and looks it up in the map. A
     * missing key falls back to the empty-key entry. For example Locale("ru") gives 26,
     * Locale("hi") gives 19, and Locale("xx") or a locale with an empty language gives
     * SCRIPT_LATIN (11). A null locale throws NullPointerException at getLanguage().
     */
    public static int getScriptIdForLocale(final Locale locale) {
        final String lang = locale.getLanguage();
        final String[] components= lang.split("_");
        String language = null;
        if(components != null && components.length > 0) {
            language = components[0];
        } else {
            language = "";
        }

        Integer i = languageToScriptMap.get(language);
        if(i == null) {
            i = languageToScriptMap.get("");
        }

        // Unboxing is safe here: the empty key is put in the static block, so i is non-null after
        // the fallback.
        return i;
    }
}
