/*
 * Parses key specs made of a label, an optional "|" and an output into a label, icon name, code
 * and output text, and builds one more key from such a spec. Each static getter finds the first
 * unescaped bar with indexOfLabelEnd and reads its own part, undoing backslash escapes with
 * unescape. The constructor combines getLabel, getCode, getOutputText and getIconName and can
 * upper-case the result. splitSpecs cuts a more key list into specs, and mergeLabels joins two
 * label lists without duplicates.
 */
package com.android.inputmethod.keyboard.internal;

import android.text.TextUtils;

import com.android.inputmethod.keyboard.Key2;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One more key of a key, parsed from its spec, and the parsing of key specs themselves.
 * <p>
 * A spec is a label, optionally followed by "|" and what the key outputs: "!code/name" for a
 * named code, "!code/0x2d" for a code point, or text. A label "!icon/name" shows an icon. A
 * backslash escapes the next character, and more key lists are separated by commas.
 */
public final class KeyData {
    private static final char COMMA = ',';
    private static final char BACKSLASH = '\\';
    private static final char VERTICAL_BAR = '|';
    private static final String PREFIX_ICON = "!icon/";
    private static final String PREFIX_CODE = "!code/";
    private static final String PREFIX_HEX = "0x";

    public final int code;
    public final String label;
    public final String outputText;
    public final String iconName;
    public int labelFlags;
    public String hintLabel;

    public KeyData(String moreKeySpec, boolean needsToUpperCase, Locale locale) {
        if (TextUtils.isEmpty(moreKeySpec)) {
            throw new IllegalArgumentException("Empty more key spec");
        }
        final String label = getLabel(moreKeySpec);
        // Upper-casing can change the length: "ß" becomes "SS", which no longer has one code point
        // and is therefore output as text rather than as a code.
        this.label = needsToUpperCase && label != null ? label.toUpperCase(locale) : label;
        // Without a codes set, named codes resolve through KeyboardCodesSet.getDefaultCode.
        final int code = getCode(moreKeySpec, null);
        // "a" has no output, so its single-code-point label becomes the code 'a'. "a|abc" has text
        // output, so it gets CODE_OUTPUT_TEXT with output "abc". "com" also gets CODE_OUTPUT_TEXT
        // and outputs its own label. "x|!code/0x2d" keeps the parsed code 45.
        if (code == Key2.CODE_UNSPECIFIED && this.label != null
                && this.label.codePointCount(0, this.label.length()) == 1
                && getOutputText(moreKeySpec) == null) {
            this.code = this.label.codePointAt(0);
            this.outputText = null;
        } else if (code == Key2.CODE_UNSPECIFIED) {
            this.code = Key2.CODE_OUTPUT_TEXT;
            final String outputText = getOutputText(moreKeySpec);
            this.outputText = outputText != null
                    ? (needsToUpperCase ? outputText.toUpperCase(locale) : outputText) : this.label;
        } else {
            // Only positive codes are upper-cased; zero and negative codes are kept as they are.
            this.code = needsToUpperCase && code > 0
                    ? Character.toUpperCase(code) : code;
            this.outputText = getOutputText(moreKeySpec);
        }
        this.iconName = getIconName(moreKeySpec);
    }

    private static int indexOfLabelEnd(String spec) {
        final int length = spec.length();
        for (int pos = 0; pos < length; pos++) {
            final char c = spec.charAt(pos);
            // A backslash skips the character after it, so an escaped bar does not end the label:
            // "a\|b" returns -1. A backslash at the very end is an ordinary character.
            if (c == BACKSLASH && pos + 1 < length) {
                pos++;
            } else if (c == VERTICAL_BAR) {
                return pos;
            }
        }
        return -1;
    }

    private static String unescape(String text) {
        if (text.indexOf(BACKSLASH) < 0) {
            return text;
        }
        final StringBuilder sb = new StringBuilder();
        final int length = text.length();
        for (int pos = 0; pos < length; pos++) {
            final char c = text.charAt(pos);
            // A lone backslash at the end is copied unchanged.
            if (c == BACKSLASH && pos + 1 < length) {
                sb.append(text.charAt(++pos));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The label, or null when the spec shows an icon.
     */
    public static String getLabel(String spec) {
        if (spec == null || spec.startsWith(PREFIX_ICON)) {
            return null;
        }
        final int end = indexOfLabelEnd(spec);
        // The label runs up to the first unescaped bar; "|x" has an empty label and so gives null.
        final String label = unescape(end < 0 ? spec : spec.substring(0, end));
        return label.isEmpty() ? null : label;
    }

    public static String getIconName(String spec) {
        if (spec == null || !spec.startsWith(PREFIX_ICON)) {
            return null;
        }
        final int end = indexOfLabelEnd(spec);
        // The icon name is not unescaped; "!icon/shift|!code/key_shift" gives "shift".
        return spec.substring(PREFIX_ICON.length(), end < 0 ? spec.length() : end);
    }

    /**
     * The text after the bar, unless it names a code; null when there is none.
     */
    public static String getOutputText(String spec) {
        if (spec == null) {
            return null;
        }
        final int end = indexOfLabelEnd(spec);
        if (end < 0) {
            return null;
        }
        final String output = spec.substring(end + 1);
        if (output.isEmpty() || output.startsWith(PREFIX_CODE)) {
            return null;
        }
        final String text = unescape(output);
        // A single code point is returned by getCode instead, so "a|b" has no output text but has
        // the code 'b'.
        return text.codePointCount(0, text.length()) == 1 ? null : text;
    }

    /**
     * The code the spec names after its bar, the single code point after it, or CODE_UNSPECIFIED.
     */
    public static int getCode(String spec, KeyboardCodesSet codesSet) {
        if (spec == null) {
            return Key2.CODE_UNSPECIFIED;
        }
        final int end = indexOfLabelEnd(spec);
        if (end < 0) {
            return Key2.CODE_UNSPECIFIED;
        }
        final String output = spec.substring(end + 1);
        if (output.startsWith(PREFIX_CODE)) {
            final String name = output.substring(PREFIX_CODE.length());
            if (name.startsWith(PREFIX_HEX)) {
                // A hex name is parsed in base 16, so "!code/0x2d" gives 45.
                return Integer.parseInt(name.substring(PREFIX_HEX.length()), 16);
            }
            return codesSet != null ? codesSet.getCode(name) : KeyboardCodesSet.getDefaultCode(name);
        }
        final String text = unescape(output);
        // Text of one code point becomes the code itself; longer text leaves the code unspecified,
        // and getOutputText carries it.
        if (!text.isEmpty() && text.codePointCount(0, text.length()) == 1) {
            return text.codePointAt(0);
        }
        return Key2.CODE_UNSPECIFIED;
    }

    /**
     * The name after "!code/", or null.
     */
    public static String getCodeName(String spec) {
        if (spec == null) {
            return null;
        }
        final int end = indexOfLabelEnd(spec);
        // The offset form of startsWith checks the prefix right after the bar without building a
        // substring.
        if (end < 0 || !spec.startsWith(PREFIX_CODE, end + 1)) {
            return null;
        }
        final String name = spec.substring(end + 1 + PREFIX_CODE.length());
        // Hex codes have no name, so they give null here.
        return name.startsWith(PREFIX_HEX) ? null : name;
    }

    /**
     * Splits a comma-separated list of specs; an escaped comma stays in its spec.
     */
    public static String[] splitSpecs(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        final ArrayList<String> list = new ArrayList<>();
        final int length = text.length();
        int start = 0;
        for (int pos = 0; pos < length; pos++) {
            final char c = text.charAt(pos);
            // The backslash and the escaped character both stay in the spec; the getters unescape
            // it later.
            if (c == BACKSLASH && pos + 1 < length) {
                pos++;
            } else if (c == COMMA) {
                // Empty pieces are skipped, so "a,,b," gives {"a", "b"}.
                if (pos > start) {
                    list.add(text.substring(start, pos));
                }
                start = pos + 1;
            }
        }
        if (start < length) {
            list.add(text.substring(start));
        }
        // Gives null, not an empty array, when no spec remains, for example for ",,".
        return list.isEmpty() ? null : list.toArray(new String[list.size()]);
    }

    /**
     * The first labels, then the others that are not already among them.
     */
    public static String[] mergeLabels(String[] labels, String[] first) {
        final ArrayList<String> merged = new ArrayList<>();
        if (first != null) {
            for (String label : first) {
                // Nulls and repeats are dropped and order is kept: labels {a, b, c} with first {c,
                // a} give {c, a, b}. The result is never null, and with nothing to merge it is an
                // empty array.
                if (label != null && !merged.contains(label)) {
                    merged.add(label);
                }
            }
        }
        if (labels != null) {
            for (String label : labels) {
                if (label != null && !merged.contains(label)) {
                    merged.add(label);
                }
            }
        }
        return merged.toArray(new String[merged.size()]);
    }

    @Override
    public String toString() {
        // An icon spec prints with its prefix, so "!icon/shift|!code/key_shift" gives
        // "!icon/shift".
        return iconName != null ? PREFIX_ICON + iconName : label;
    }
}
