/*
 * Stateless static helpers that classify keyboard key codes and code points: they name codes for
 * display or logs, spot special function keys, and test text against fixed symbol sets.
 * isWordCodePoint is the shared table of whitespace and symbol code points that
 * hasOnlyAllowedSymbols and containsLetterOrSymbol build on. isSeparatorAllowed and
 * shouldAcceptDigit fall back to the locale rules in SpacingAndPunctuations. The checks that take
 * text return a fixed answer for null or empty input.
 */
package com.android.inputmethod.latin;

import android.text.TextUtils;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.latin.settings2.SpacingAndPunctuations;
import com.lantavel.core.ime.api.view.emoji.util.EmojiSkinTone;

public final class InputTextUtils {
    /**
     * Gives a readable name for a key code: the listed function and currency codes map to fixed
     * strings, and any other code is printed according to its range.
     */
    public static String keyCodeToName(int primaryCode) {
        switch (primaryCode) {
            case -46:
                return "cangjieSwitch";
            case -44:
                return "symbol_to_123";
            case Key2.CODE_UNSPECIFIED:
                return "unspec";
            case -14:
                return "alpha";
            case -12:
                return "shiftEnter";
            case -11:
                return "emoji";
            case -10:
                return "languageSwitch";
            case -9:
                return "actionPrevious";
            case -8:
                return "actionNext";
            case -7:
                return "shortcut";
            case -6:
                return "settings";
            case -5:
                return "delete";
            case Key2.CODE_OUTPUT_TEXT:
                return "text";
            case -3:
                return "symbol";
            case -2:
                return "capslock";
            case -1:
                return "shift";
            case 9:
                return "tab";
            case '\n':
                return "enter";
            case ' ':
                return "space";
            case 36:
                return "$";
            case 162:
                return "¢";
            case 163:
                return "£";
            case 165:
                return "¥";
            case 3065:
                return "௹";
            case 8364:
                return "€";
            case 8369:
                return "₱";
            case 8377:
                return "₹";
            default:
                if (primaryCode < 32) {
                    return String.format("\\u%02X", new Object[]{Integer.valueOf(primaryCode)});
                }
                if (primaryCode < 256) {
                    // %c prints the code itself as a character, e.g. 65 gives A.
                    return String.format("%c", new Object[]{Integer.valueOf(primaryCode)});
                } else if (primaryCode < 65536) {
                    return String.format("\\u%04X", new Object[]{Integer.valueOf(primaryCode)});
                } else {
                    // %05X is only a minimum width, so 128512 gives \U1F600 and codes above
                    // 0xFFFFF get six digits.
                    return String.format("\\U%05X", new Object[]{Integer.valueOf(primaryCode)});
                }
        }
    }

    /**
     * True for exactly ten codes; -5, which keyCodeToName calls delete, is not among them.
     */
    public static boolean isSpecialKeyCode(int primaryCode) {
        if (primaryCode == -1 || primaryCode == -12 || primaryCode == -13 || primaryCode == -3 || primaryCode == -33 || primaryCode == -11 || primaryCode == -35 || primaryCode == -2 || primaryCode == -44 || primaryCode == -46) {
            return true;
        }
        return false;
    }

    public static boolean startsWithAt(CharSequence word) {
        return !TextUtils.isEmpty(word) && word.charAt(0) == '@';
    }

    /**
     * A fixed set of whitespace and punctuation codes always counts as a separator; every other
     * code, including apostrophe, hyphen and @, is decided by the locale's separatorRules.
     */
    public static boolean isSeparatorAllowed(SpacingAndPunctuations spacingAndPunctuations, int code) {
        switch (code) {
            case '\n':
            case ' ':
            case '!':
            case '\"':
            case '&':
            case '(':
            case ')':
            case '*':
            case '+':
            case ',':
            case '.':
            case '/':
            case ':':
            case ';':
            case '<':
            case '=':
            case '>':
            case '?':
            case '[':
            case ']':
            case '{':
            case '}':
            case 12298:
            case 12299:
                return true;
            default:
                return spacingAndPunctuations.separatorRules.isWordSeparator(code);
        }
    }

    /**
     * True only for tab, newline, space and the listed symbols; letters, digits, '<' and '_'
     * return false.
     */
    public static boolean isWordCodePoint(int codePoint) {
        switch (codePoint) {
            case '\t':
            case '\n':
            case ' ':
            case '!':
            case '\"':
            case '#':
            case '$':
            case '%':
            case '&':
            case '\'':
            case '(':
            case ')':
            case '*':
            case '+':
            case ',':
            case '-':
            case '.':
            case '/':
            case ':':
            case ';':
            case '=':
            case '>':
            case '?':
            case '@':
            case '[':
            case '\\':
            case ']':
            case '^':
            case '`':
            case '{':
            case '|':
            case '}':
            case '~':
            case '¡':
            case '¢':
            case '£':
            case '¥':
            case '©':
            case '®':
            case '°':
            case '¶':
            case '¿':
            case '×':
            case '÷':
            case 960:
            case 8226:
            case 8364:
            case 8381:
            case 8453:
            case 8482:
            case 8710:
            case 8730:
                return true;
            default:
                return false;
        }
    }

    /**
     * Rejects code point 960 first, then defers to Character.isLetter, which also accepts
     * supplementary letters.
     */
    public static boolean isLetterNotPi(int codePoint) {
        if (960 == codePoint) {
            return false;
        }
        return Character.isLetter(codePoint);
    }

    /**
     * Matches whole strings only, so a symbol followed by digits or spaces returns false; null
     * returns false because equals is called on the literals.
     */
    public static boolean isCurrencySymbol(String s) {
        return "₱".equals(s) || "£".equals(s) || "¥".equals(s) || "€".equals(s) || "$".equals(s) || "¢".equals(s) || "₹".equals(s) || "௹".equals(s);
    }

    /**
     * Exactly six code points qualify; any other value, including space, returns false.
     */
    public static boolean isSentenceEndPunctuation(int codePoint) {
        return codePoint == 33 || codePoint == 37 || codePoint == 41 || codePoint == 44 || codePoint == 46 || codePoint == 63;
    }

    /**
     * A digit, when the locale does not treat digits normally, is accepted only if it is the first
     * digit after a skipped word joiner: sawDigit false with skippedWordJoiner true gives true,
     * and any other combination gives false. Other code points, and digits under normal treatment,
     * are accepted unless they are spacing or punctuation.
     */
    public static boolean shouldAcceptDigit(SpacingAndPunctuations spacingAndPunctuations, int codePoint, boolean sawDigit, boolean skippedWordJoiner) {
        if (Character.isDigit(codePoint) && !spacingAndPunctuations.separatorRules.treatDigitsNormally) {
            return !sawDigit && skippedWordJoiner;
        } else {
            return !spacingAndPunctuations.isSpacingAndPunctuation(codePoint);
        }
    }

    /**
     * Any value of 32 or more counts, including 127 and unassigned code points; negative key codes
     * do not.
     */
    public static boolean isPrintable(int codePoint) {
        return codePoint >= 32;
    }

    // Word code points outside this set make the text fail the check.
    public static boolean hasOnlyAllowedSymbols(String text) {
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        // Index i steps by char while codePointAt reads whole code points, so a surrogate pair is
        // checked at both halves. Letters, digits and lone low surrogates are not word code
        // points, so they pass. For example, "a-b" passes, while "a b" and "a@b" fail because
        // space and @ are word code points missing from the allowed list.
        for (int i = 0; i < text.length(); i++) {
            if (isWordCodePoint(text.codePointAt(i))) {
                switch (text.codePointAt(i)) {
                    case '\n':
                    case '!':
                    case '\"':
                    case '&':
                    case '\'':
                    case '(':
                    case ')':
                    case '*':
                    case '+':
                    case ',':
                    case '-':
                    case '.':
                    case '/':
                    case ':':
                    case ';':
                    case '=':
                    case '?':
                    case '[':
                    case ']':
                    case '{':
                    case '|':
                    case '}':
                    case '©':
                    case '®':
                    case 960:
                    case 8453:
                    case 8482:
                        break;
                    default:
                        return false;
                }
            }
        }
        return true;
    }

    public static boolean containsLetterOrSymbol(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Returns true at the first emoji or the first word code point other than 46. Plain
        // letters and digits alone never make it true, so "abc" gives false and "a," gives true.
        for (int i = 0; i < text.length(); i++) {
            if (EmojiSkinTone.isEmojiCodePoint(text.codePointAt(i))) {
                return true;
            }
            if (isWordCodePoint(text.codePointAt(i))) {
                if (text.codePointAt(i) != 46) {
                    return true;
                }
            } else {
                continue;
            }
        }
        return false;
    }

    public static boolean hasWildcardPrefix(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Only a '*' at index 1 or later can qualify, so "*ab" and text without a wildcard give
        // false.
        int wildcardAt = text.indexOf('*');
        if (wildcardAt == -1 || wildcardAt == 0) {
            return false;
        }
        boolean containsCharBesidesWildcard = false;
        String prefix = text.substring(0, wildcardAt);
        // At least one non-emoji code point must come before the first '*': "ab*" gives true,
        // while a prefix made only of emoji gives false.
        for (int i = 0; i < prefix.length(); i++) {
            if (!EmojiSkinTone.isEmojiCodePoint(prefix.codePointAt(i))) {
                containsCharBesidesWildcard = true;
                break;
            }
        }
        return containsCharBesidesWildcard;
    }

    public static boolean hasNoInnerDot(String text) {
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            // A '.' fails the check only when it is away from both ends: "a.b" gives false, while
            // ".ab." and "." give true.
            if (!(i == 0 || i == text.length() - 1 || '.' != text.codePointAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean startsWithDigit(String text) {
        // Character.isDigit also accepts non-ASCII decimal digits.
        return !TextUtils.isEmpty(text) && Character.isDigit(text.charAt(0));
    }

    public static boolean containsUnderscore(String word) {
        return !TextUtils.isEmpty(word) && word.indexOf(95) != -1;
    }
}
