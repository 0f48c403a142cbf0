package com.android.inputmethod.latin.utils;

/**
 * Symbol(such as $ \ | @) utils.
 */
public final class SymbolUtils {
    /**
     * Math and Arrow Symbol collection which is generally cares
     */
    public static boolean isMathOrArrowSymbol (int codePoint) {

        // Hex labels are case-insensitive, so 0x25ce equals 0x25CE, and a label repeated within
        // this switch would not compile. The guillemets, ellipsis, 0x2039 and 0x203A also pass
        // isSpecialPunctuation.
        switch (codePoint) {

            // math
            case 0x221E: //infinity
            case 0x2248: // almost equal to
            case 0x2260: // not equal to
            case 0x2264: // less-than or equal to
            case 0x2265: // greater-than or equal to
            case 0x00AB: // left pointing guillemet
            case 0x00BB: // right pointing guillemet

            // arrow
            case 0x2190: // leftwards arrow
            case 0x2192: // rightwards arrow

            case 0x00A7: // section sign
            case 0x25CF:
            case 0x25ce:
            case 0x2191:
            case 0x2193: // downwards arrow
            case 0x03A0: // greek capital letter pi
            case 0x2026: // horizontal ellipsis
            case 0x2032: // prime
            case 0x2033: // double prime
            case 0x2039: // single left-pointing angle quote
            case 0x203A: // single right-pointing angle quote
            case 0x25A0: // black square
            case 0x2660: // black spade suit
            case 0x2663: // black club suit
            case 0x2665: // black heart suit
            case 0x2666: // black diamond suit
            case 0x266A: // eighth note
                return true;
            default:
                return false;

        }
    }

    /**
     * Includes space, '&', comma, full stop, '/' and '^', which isCommonPunctuation also accepts,
     * so callers testing both get true from each. Anything not listed returns false.
     */
    public static boolean isDecorativeSymbol(int codePoint) {
        switch (codePoint) {
            case 0x0020: // white space

            case 0x0026:
            case 0x3007:

            case 0x002C: // comma
            case 0x002E:
            case 0x002f: // solidus

            case 0x003D:

            case 0x003c:
            case 0x003E:
            case 0x005B: // left square bracket
            case 0x005C: // Back slash
            case 0x005D:
            case 0x005E:
            case 0x0060: // Back quote

            case 0x007B:
            case 0x007C: // VERTICAL LINE
            case 0x007D: // RIGHT CURLY BRACKET
            case 0x007E: //TILDE

            case 0x00A2:
            case 0x00A3: // pound
            case 0x00A9:
            case 0x00AE:

            case 0x00A5: // yen
            case 0x2022: // BULLET
            case 0x00B6: //PILCROW SIGN
            case 0x20AC: // euro
            case 0x2605: // black star

            case 0x00D7: // multiply
            case 0x221A:
            case 0x00F7: // divide

            case 0x00B0: // degree
            case 0x266A:

            case 0x2665:

            case 0x2606:
            case 0x20BD: // ruble sign
            case 0x2105: // care of
            case 0x2122: // trade mark sign
            case 0x2206: // increment
            case 0x25A1: // white square
            case 0x2661: // white heart suit
                return true;

            default:
                return false;

        }
    }
}
