package com.android.inputmethod.latin.utils;

/**
 * Fixed code point sets. Anything not listed returns false.
 */
public final class PunctuationUtils {

    public static boolean isSpecialPunctuation (int codePoint) {
        switch (codePoint) {
            case 0x005D: //RIGHT SQUARE BRACKET
            case 0x005B: //LEFT SQUARE BRACKET
            case 0x005F: // low line
            case 0x003C: // less than sign
            case 0x003E: // greater than sign
            case 0x007B: // LEFT CURLY BRACKET
            case 0x007D: // RIGHT CURLY BRACKET

            case 0x00A1: // inverted exclamation mark
            case 0x00B2: // superscript two
            case 0x00B3: // superscript three
            case 0x00B9: // superscript one
            case 0x00BE: // three fourths
            case 0x00BC: // one fourth
            case 0x00BD: // one half
            case 0x00BF: // inverted question mark
            case 0x00A5: // yen sign
            case 0x00A2: // cent sign
            case 0x00B1: // plus-minus sign
            case 0x00A3: // pound sign
            case 0x20AC: // euro sign
            case 0x2030: // per mile
            case 0x00AB: // left pointing guillemet
            case 0x00B7: // middle dot
            case 0x00BB: // right pointing guillemet
            case 0x2013: // en dash
            case 0x2014: // em dash
            case 0x2018: // left single quote
            case 0x2019: // right single quote
            case 0x201A: // single low-9 quote
            case 0x201C: // left double quote
            case 0x201D: // right double quote
            case 0x201E: // double low-9 quote
            case 0x2020: // dagger
            case 0x2021: // double dagger
            case 0x2026: // horizontal ellipsis
            case 0x2039: // single left-pointing angle quote
            case 0x203A: // single right-pointing angle quote
            case 0x2074: // superscript four
            case 0x207F: // superscript n
            case 0x20B1: // peso sign
            case 0x2153: // one third
            case 0x2154: // two thirds
            case 0x215B: // one eighth
            case 0x215C: // three eighths
            case 0x215D: // five eighths
            case 0x215E: // seven eighths
            case 0x2205: // empty set
            case 0x2605: // black star
                return true;
            default:
                return false;

        }
    }

    /**
     * Case values here are decimal, unlike the hex elsewhere: 8361 is U+20A9, 3647 is U+0E3F and
     * 65020 is U+FDFC. ASCII 32 to 64 is covered except digits 48 to 57 and 60 to 62 ('<', '=',
     * '>').
     */
    public static boolean isCommonPunctuation(int codePoint) {
        switch (codePoint) {
            case 32: // space
            case 33: // exclamation
            case 34: // quotation mark
            case 35: // number sign
            case 36: // dollar sign
            case 37: // percent sign
            case 38: // ampersand
            case 39: // apostrophe
            case 40: // parenthesis
            case 41: // parenthesis
            case 42: // asterisk
            case 43: // plus
            case 44: // comma
            case 45: // hyphen, dash
            case 46: // full stop
            case 47: // solidus (slash)
            case 58: // colon
            case 59: // semi-colon
            case 63: // question mark
            case 64: // at
            case 94: // caret
            case 95: // low line
            case 8361: // korean won sign
            case 8362: // new sheqel sign
            case 8363: // dong sign
            case 3647: // thai baht sign
            case 8365: // kip sign
            case 8372: // hryvnia sign
            case 8377: // indian rupee sign
            case 65020: // rial sign
                return true;
        }

        return false;
    }

}
