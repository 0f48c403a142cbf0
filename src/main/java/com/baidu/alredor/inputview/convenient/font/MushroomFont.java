/*
 * Turns typed text into one of several decorative styles, chosen by an index stored under a
 * preference key and held in static fields that every instance shares. loadFont reads that index
 * and fills replaceMap from the matching pair table in fontTables. convert, the main path, then
 * styles a string either by looking up each character in that map or, for indices 2 and 3, by
 * wrapping it in marker strings after checking the text around the cursor. convert loads the font
 * itself on first use, while fontIndex is still -1. repeatLastChar uses the repeatChar and
 * repeatCount that loadFont derives to delete one whole styled glyph from the editor.
 */
package com.baidu.alredor.inputview.convenient.font;

import android.content.Context;

import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.dialog.DefaultImePopupHelper;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.alredor.util.SceneMonitor;
import com.c.c.CoolFontSub;

import java.util.HashMap;

public class MushroomFont implements CoolFontSub {
    /**
     * Position in this array is the font index used by convert, fontTables and the stored
     * preference. Index 0 is the plain font, for which convert returns the text unchanged.
     */
    public static final String[] fontNames = new String[]{
            "Normal",
            "[\u0332\u0305C\u0332\u0305][\u0332\u0305o\u0332\u0305][\u0332\u0305o\u0332\u0305][\u0332\u0305l\u0332\u0305]",
            "(^O^)\u2764\ufe0f\ufe0fLOL\u2764\ufe0f\ufe0f",
            ".\u2022\u266b\u2022Music\u2022\u266b\u2022.",
            "\u06f0\u06ea\u06ebS\u06ea\u06eb\u06f0\u06f0\u06ea\u06ebt\u06ea\u06eb\u06f0\u06f0\u06ea\u06eba\u06ea\u06eb\u06f0\u06f0\u06ea\u06ebr\u06ea\u06eb\u06f0",
            "C\u032e\u032eu\u032e\u032et\u032ee\u032e\u032e",
            "S\u033em\u033ee\u033el\u033el\u033ey\u033e\u033e",
            "\u24e6\u24d7\u24d8\u24e3\u24d4",
            "\u0259s\u0279\u0259\u028c\u0259\u0279",
            "\u1e1f!\u053b\u1e19\u03c9\u273a\u053b\u043a"
    };

    private static MushroomFont instance;

    /**
     * Lazily creates the single instance under a class lock. All state is static, so every caller
     * shares the same font choice whichever instance it holds.
     */
    public static MushroomFont getInstance() {
        if (instance == null) {
            synchronized (MushroomFont.class) {
                if (instance == null) {
                    instance = new MushroomFont();
                }
            }
        }
        return instance;
    }

    // Each table holds pairs: a plain character followed by its styled replacement.
    private static final String[] underlinedLetters = {"q", "[\u0332\u0305q\u0332\u0305]", "w", "[\u0332\u0305w\u0332\u0305]", "e", "[\u0332\u0305e\u0332\u0305]", "r", "[\u0332\u0305r\u0332\u0305]", "t", "[\u0332\u0305t\u0332\u0305]", "y", "[\u0332\u0305y\u0332\u0305]", "u", "[\u0332\u0305u\u0332\u0305]", "i", "[\u0332\u0305i\u0332\u0305]", "o", "[\u0332\u0305o\u0332\u0305]", "p", "[\u0332\u0305p\u0332\u0305]", "a", "[\u0332\u0305a\u0332\u0305]", "s", "[\u0332\u0305s\u0332\u0305]", "d", "[\u0332\u0305d\u0332\u0305]", "f", "[\u0332\u0305f\u0332\u0305]", "g", "[\u0332\u0305g\u0332\u0305]", "h", "[\u0332\u0305h\u0332\u0305]", "j", "[\u0332\u0305j\u0332\u0305]", "k", "[\u0332\u0305k\u0332\u0305]", "l", "[\u0332\u0305l\u0332\u0305]", "z", "[\u0332\u0305z\u0332\u0305]", "x", "[\u0332\u0305x\u0332\u0305]", "c", "[\u0332\u0305c\u0332\u0305]", "v", "[\u0332\u0305v\u0332\u0305]", "b", "[\u0332\u0305b\u0332\u0305]", "n", "[\u0332\u0305n\u0332\u0305]", "m", "[\u0332\u0305m\u0332\u0305]", "Q", "[\u0332\u0305Q\u0332\u0305]", "W", "[\u0332\u0305W\u0332\u0305]", "E", "[\u0332\u0305E\u0332\u0305]", "R", "[\u0332\u0305R\u0332\u0305]", "T", "[\u0332\u0305T\u0332\u0305]", "Y", "[\u0332\u0305Y\u0332\u0305]", "U", "[\u0332\u0305U\u0332\u0305]", "I", "[\u0332\u0305I\u0332\u0305]", "O", "[\u0332\u0305O\u0332\u0305]", "P", "[\u0332\u0305P\u0332\u0305]", "A", "[\u0332\u0305A\u0332\u0305]", "S", "[\u0332\u0305S\u0332\u0305]", "D", "[\u0332\u0305D\u0332\u0305]", "F", "[\u0332\u0305F\u0332\u0305]", "G", "[\u0332\u0305G\u0332\u0305]", "H", "[\u0332\u0305H\u0332\u0305]", "J", "[\u0332\u0305J\u0332\u0305]", "K", "[\u0332\u0305K\u0332\u0305]", "L", "[\u0332\u0305L\u0332\u0305]", "Z", "[\u0332\u0305Z\u0332\u0305]", "X", "[\u0332\u0305X\u0332\u0305]", "C", "[\u0332\u0305C\u0332\u0305]", "V", "[\u0332\u0305V\u0332\u0305]", "B", "[\u0332\u0305B\u0332\u0305]", "N", "[\u0332\u0305N\u0332\u0305]", "M", "[\u0332\u0305M\u0332\u0305]", "1", "[\u0332\u03051\u0332\u0305]", "2", "[\u0332\u03052\u0332\u0305]", "3", "[\u0332\u03053\u0332\u0305]", "4", "[\u0332\u03054\u0332\u0305]", "5", "[\u0332\u03055\u0332\u0305]", "6", "[\u0332\u03056\u0332\u0305]", "7", "[\u0332\u03057\u0332\u0305]", "8", "[\u0332\u03058\u0332\u0305]", "9", "[\u0332\u03059\u0332\u0305]", "0", "[\u0332\u03050\u0332\u0305]",};
    private static final String[] wrappedLetters = {"q", "\u06f0\u06ea\u06ebq\u06ea\u06eb\u06f0", "w", "\u06f0\u06ea\u06ebw\u06ea\u06eb\u06f0", "e", "\u06f0\u06ea\u06ebe\u06ea\u06eb\u06f0", "r", "\u06f0\u06ea\u06ebr\u06ea\u06eb\u06f0", "t", "\u06f0\u06ea\u06ebt\u06ea\u06eb\u06f0", "y", "\u06f0\u06ea\u06eby\u06ea\u06eb\u06f0", "u", "\u06f0\u06ea\u06ebu\u06ea\u06eb\u06f0", "i", "\u06f0\u06ea\u06ebi\u06ea\u06eb\u06f0", "o", "\u06f0\u06ea\u06ebo\u06ea\u06eb\u06f0", "p", "\u06f0\u06ea\u06ebp\u06ea\u06eb\u06f0", "a", "\u06f0\u06ea\u06eba\u06ea\u06eb\u06f0", "s", "\u06f0\u06ea\u06ebs\u06ea\u06eb\u06f0", "d", "\u06f0\u06ea\u06ebd\u06ea\u06eb\u06f0", "f", "\u06f0\u06ea\u06ebf\u06ea\u06eb\u06f0", "g", "\u06f0\u06ea\u06ebg\u06ea\u06eb\u06f0", "h", "\u06f0\u06ea\u06ebh\u06ea\u06eb\u06f0", "j", "\u06f0\u06ea\u06ebj\u06ea\u06eb\u06f0", "k", "\u06f0\u06ea\u06ebk\u06ea\u06eb\u06f0", "l", "\u06f0\u06ea\u06ebl\u06ea\u06eb\u06f0", "z", "\u06f0\u06ea\u06ebz\u06ea\u06eb\u06f0", "x", "\u06f0\u06ea\u06ebx\u06ea\u06eb\u06f0", "c", "\u06f0\u06ea\u06ebc\u06ea\u06eb\u06f0", "v", "\u06f0\u06ea\u06ebv\u06ea\u06eb\u06f0", "b", "\u06f0\u06ea\u06ebb\u06ea\u06eb\u06f0", "n", "\u06f0\u06ea\u06ebn\u06ea\u06eb\u06f0", "m", "\u06f0\u06ea\u06ebm\u06ea\u06eb\u06f0", "Q", "\u06f0\u06ea\u06ebQ\u06ea\u06eb\u06f0", "W", "\u06f0\u06ea\u06ebW\u06ea\u06eb\u06f0", "E", "\u06f0\u06ea\u06ebE\u06ea\u06eb\u06f0", "R", "\u06f0\u06ea\u06ebR\u06ea\u06eb\u06f0", "T", "\u06f0\u06ea\u06ebT\u06ea\u06eb\u06f0", "Y", "\u06f0\u06ea\u06ebY\u06ea\u06eb\u06f0", "U", "\u06f0\u06ea\u06ebU\u06ea\u06eb\u06f0", "I", "\u06f0\u06ea\u06ebI\u06ea\u06eb\u06f0", "O", "\u06f0\u06ea\u06ebO\u06ea\u06eb\u06f0", "P", "\u06f0\u06ea\u06ebP\u06ea\u06eb\u06f0", "A", "\u06f0\u06ea\u06ebA\u06ea\u06eb\u06f0", "S", "\u06f0\u06ea\u06ebS\u06ea\u06eb\u06f0", "D", "\u06f0\u06ea\u06ebD\u06ea\u06eb\u06f0", "F", "\u06f0\u06ea\u06ebF\u06ea\u06eb\u06f0", "G", "\u06f0\u06ea\u06ebG\u06ea\u06eb\u06f0", "H", "\u06f0\u06ea\u06ebH\u06ea\u06eb\u06f0", "J", "\u06f0\u06ea\u06ebJ\u06ea\u06eb\u06f0", "K", "\u06f0\u06ea\u06ebK\u06ea\u06eb\u06f0", "L", "\u06f0\u06ea\u06ebL\u06ea\u06eb\u06f0", "Z", "\u06f0\u06ea\u06ebZ\u06ea\u06eb\u06f0", "X", "\u06f0\u06ea\u06ebX\u06ea\u06eb\u06f0", "C", "\u06f0\u06ea\u06ebC\u06ea\u06eb\u06f0", "V", "\u06f0\u06ea\u06ebV\u06ea\u06eb\u06f0", "B", "\u06f0\u06ea\u06ebB\u06ea\u06eb\u06f0", "N", "\u06f0\u06ea\u06ebN\u06ea\u06eb\u06f0", "M", "\u06f0\u06ea\u06ebM\u06ea\u06eb\u06f0",};
    private static final String[] combiningLetters = {"q", "q\u032e", "w", "w\u032e", "e", "e\u032e", "r", "r\u032e", "t", "t\u032e", "y", "y\u032e", "u", "u\u032e", "i", "i\u032e", "o", "o\u032e", "p", "p\u032e", "a", "a\u032e", "s", "s\u032e", "d", "d\u032e", "f", "f\u032e", "g", "g\u032e", "h", "\u1e2b", "j", "j\u032e", "k", "k\u032e", "l", "l\u032e", "z", "z\u032e", "x", "x\u032e", "c", "c\u032e", "v", "v\u032e", "b", "b\u032e", "n", "n\u032e", "m", "m\u032e", "Q", "Q\u032e", "W", "W\u032e", "E", "E\u032e", "R", "R\u032e", "T", "T\u032e", "Y", "Y\u032e", "U", "U\u032e", "I", "I\u032e", "O", "O\u032e", "P", "P\u032e", "A", "A\u032e", "S", "S\u032e", "D", "D\u032e", "F", "F\u032e", "G", "G\u032e", "H", "\u1e2a", "J", "J\u032e", "K", "K\u032e", "L", "L\u032e", "Z", "Z\u032e", "X", "X\u032e", "C", "C\u032e", "V", "V\u032e", "B", "B\u032e", "N", "N\u032e", "M", "M\u032e"};
    private static final String[] overlineLetters = {"q", "q\u033e", "w", "w\u033e", "e", "e\u033e", "r", "r\u033e", "t", "t\u033e", "y", "y\u033e", "u", "u\u033e", "i", "i\u033e", "o", "o\u033e", "p", "p\u033e", "a", "a\u033e", "s", "s\u033e", "d", "d\u033e", "f", "f\u033e", "g", "g\u033e", "h", "h\u033e", "j", "j\u033e", "k", "k\u033e", "l", "l\u033e", "z", "z\u033e", "x", "x\u033e", "c", "c\u033e", "v", "v\u033e", "b", "b\u033e", "n", "n\u033e", "m", "m\u033e", "Q", "Q\u033e", "W", "W\u033e", "E", "E\u033e", "R", "R\u033e", "T", "T\u033e", "Y", "Y\u033e", "U", "U\u033e", "I", "I\u033e", "O", "O\u033e", "P", "P\u033e", "A", "A\u033e", "S", "S\u033e", "D", "D\u033e", "F", "F\u033e", "G", "G\u033e", "H", "H\u033e", "J", "J\u033e", "K", "K\u033e", "L", "L\u033e", "Z", "Z\u033e", "X", "X\u033e", "C", "C\u033e", "V", "V\u033e", "B", "B\u033e", "N", "N\u033e", "M", "M\u033e",};
    /**
     * Unlike the lowercase-only tables below, this one also covers capitals and digits.
     */
    private static final String[] circledLetters = {"q", "\u24e0", "w", "\u24e6", "e", "\u24d4", "r", "\u24e1", "t", "\u24e3", "y", "\u24e8", "u", "\u24e4", "i", "\u24d8", "o", "\u24de", "p", "\u24df", "a", "\u24d0", "s", "\u24e2", "d", "\u24d3", "f", "\u24d5", "g", "\u24d6", "h", "\u24d7", "j", "\u24d9", "k", "\u24da", "l", "\u24db", "z", "\u24e9", "x", "\u24e7", "c", "\u24d2", "v", "\u24e5", "b", "\u24d1", "n", "\u24dd", "m", "\u24dc", "A", "\u24b6", "B", "\u24b7", "C", "\u24b8", "D", "\u24b9", "E", "\u24ba", "F", "\u24bb", "G", "\u24bc", "H", "\u24bd", "I", "\u24be", "J", "\u24bf", "K", "\u24c0", "L", "\u24c1", "M", "\u24c2", "N", "\u24c3", "O", "\u24c4", "P", "\u24c5", "Q", "\u24c6", "R", "\u24c7", "S", "\u24c8", "T", "\u24c9", "U", "\u24ca", "V", "\u24cb", "W", "\u24cc", "X", "\u24cd", "Y", "\u24ce", "Z", "\u24cf", "1", "\u2460", "2", "\u2461", "3", "\u2462", "4", "\u2463", "5", "\u2464", "6", "\u2465", "7", "\u2466", "8", "\u2467", "9", "\u2468", "0", "\u24ea",};
    /**
     * Holds only lowercase keys because convert lowercases the text before using this table. Some
     * keys map to themselves, for example x to x, and b and q map to each other.
     */
    private static final String[] flippedLetters = {"m", "\u026f", "n", "u", "b", "q", "v", "\u028c", "c", "\u0254", "x", "x", "z", "z", "l", "l", "k", "\u029e", "j", "\u027e", "h", "\u0265", "g", "\u0183", "f", "\u025f", "d", "p", "s", "s", "a", "\u0250", "p", "d", "o", "o", "i", "\u0131", "u", "n", "y", "\u028e", "t", "\u0287", "r", "\u0279", "e", "\u01dd", "w", "\u028d", "q", "b",};
    /**
     * Lowercase keys only; convert lowercases text for this font before the lookup.
     */
    private static final String[] symbolLetters = {"q", "\u01ed", "w", "\u03c9", "e", "\u1e19", "r", "\u053b", "t", "\u0442", "y", "\u028f", "u", "\u1e73", "i", "!", "o", "\u273a", "p", "\u2118", "a", "\u1fb0", "s", "\u1e67", "d", "\u056a", "f", "\u1e1f", "g", "\u2761", "h", "\u210f", "j", "\u2669", "k", "\u043a", "l", "\u2113", "z", "\u2128", "x", "\u2718", "c", "\u1e09", "v", "\u1e7d", "b", "\u266d", "n", "\u2135", "m", "\u054a",};
    // Indexed like fontNames; null where the font has no character table.
    private static final String[][] fontTables = {
            null,
            underlinedLetters,
            null,
            null,
            wrappedLetters,
            combiningLetters,
            overlineLetters,
            circledLetters,
            flippedLetters,
            symbolLetters,
    };
    /**
     * Plain-to-styled lookup built by loadFont from the active table. It is cleared and refilled
     * only when the chosen font has a table, and fonts 2 and 3 do not read it.
     */
    private static final HashMap<String, String> replaceMap = new HashMap<>();

    /**
     * -1 means no font has been read yet, which makes the next convert call run loadFont first.
     */
    private static int fontIndex = -1;
    /**
     * Set by the wrapping fonts in convert and handed out once by getFontCount, which then resets
     * it to 0.
     */
    private static int pendingPrefixLength = 0;
    /**
     * Length of the first styled entry in the active table, taken as the char length of one styled
     * glyph. repeatLastChar deletes this many chars at once.
     */
    private static int repeatCount = 1;
    /**
     * Last char of the first styled entry. repeatLastChar treats a last typed char equal to this
     * as the end of a styled glyph.
     */
    private static String repeatChar = "";

    /**
     * The repeat values are reset first so that fonts without a table leave repeatCount at 1 and
     * repeatChar empty. With those values, repeatLastChar never deletes more than one char.
     */
    public static void loadFont() {
        repeatChar = "";
        repeatCount = 1;

        App app = App.getInstance();
        fontIndex = MainProcessPreference.getInt(app, "key_candidatemushroom_font", 0);
        String[] table = fontTables[fontIndex];
        if (table != null) {
            // Worked example for underlinedLetters: table[1] is the bracketed q entry, seven chars
            // long (bracket, two escapes, q, two escapes, bracket). That gives repeatCount 7 and
            // repeatChar "]".
            repeatCount = table[1].length();
            repeatChar = table[1].substring(table[1].length() - 1);
            replaceMap.clear();
            // Steps by two because even slots hold plain keys and odd slots hold their
            // replacements; a duplicate key would keep the later replacement.
            for (int i = 0; i < table.length; i += 2) {
                replaceMap.put(table[i], table[i + 1]);
            }
        }
    }

    /**
     * Changes only the stored preference, and writes it only when it is not already 0. The
     * in-memory fontIndex and replaceMap stay as they are until loadFont runs again.
     */
    public static void resetFont(Context context) {
        if (MainProcessPreference.getInt(context, "key_candidatemushroom_font", 0) != 0) {
            MainProcessPreference.putInt(context, "key_candidatemushroom_font", 0);
        }
    }

    /**
     * Switches convert to the plain path in memory only. The preference is not touched, so the
     * next loadFont restores the stored font.
     */
    public static void disableFont() {
        fontIndex = 0;
    }

    @Override
    public final String convert(String text) {
        // Lazy first load; later calls reuse fontIndex until setFontIndex or loadFont runs again.
        if (fontIndex == -1) {
            loadFont();
        }
        if (fontIndex != 0) {
            switch (fontIndex) {
                // Reads up to 48 chars on each side of the cursor and wraps the text in hearts
                // unless the current line already shows the opening marker before the cursor and a
                // heart after it. Either check failing is enough to wrap.
                case 2:
                    AlredorIME ime2 = InputViewSwitcher.getInstance().ime;
                    String heartTextBefore = toStringSafe(ime2.getSuggestionState().getTextBeforeCursor(48, 0));
                    String heartTextAfter = toStringSafe(ime2.getSuggestionState().getTextAfterCursor(48, 0));
                    // split drops trailing empty strings, so text that is only a newline gives a
                    // zero-length array. That side then adds no reason to wrap, which is why the
                    // length checks are needed.
                    String[] heartBeforeLines = heartTextBefore.split("\n");
                    String[] heartAfterLines = heartTextAfter.split("\n");
                    boolean wrapHeart = false;
                    if (heartBeforeLines.length > 0) {
                        String s = heartBeforeLines[heartBeforeLines.length - 1].trim();
                        if (!s.contains("(^O^)\u2764")) {
                            wrapHeart = true;
                        }
                    }
                    if (heartAfterLines.length > 0) {
                        String s = heartAfterLines[0].trim();
                        if (!s.contains("\u2764")) {
                            wrapHeart = true;
                        }
                    }
                    if (wrapHeart) {
                        text = "(^O^)\u2764" + text + "\u2764";
                        // Stored for the next getFontCount call, which reads and clears it.
                        pendingPrefixLength = 1;
                    }
                    break;
                // Same neighbour check as the heart case, using the note markers. Example: if the
                // line before the cursor already ends in the opening note marker and the text
                // after starts with the closing one, nothing is added.
                case 3:
                    AlredorIME ime = InputViewSwitcher.getInstance().ime;
                    String noteTextBefore = toStringSafe(ime.getSuggestionState().getTextBeforeCursor(48, 0));
                    String noteTextAfter = toStringSafe(ime.getSuggestionState().getTextAfterCursor(48, 0));
                    String[] noteBeforeLines = noteTextBefore.split("\n");
                    String[] noteAfterLines = noteTextAfter.split("\n");
                    boolean wrapNotes = false;
                    if (noteBeforeLines.length > 0) {
                        String s = noteBeforeLines[noteBeforeLines.length - 1].trim();
                        if (!s.contains(".\u2022\u266b\u2022")) {
                            wrapNotes = true;
                        }
                    }
                    if (noteAfterLines.length > 0) {
                        String s = noteAfterLines[0].trim();
                        if (!s.contains("\u2022\u266b\u2022.")) {
                            wrapNotes = true;
                        }
                    }
                    if (wrapNotes) {
                        text = ".\u2022\u266b\u2022" + text + "\u2022\u266b\u2022.";
                        // Equals the char length of the opening note marker placed before the
                        // text.
                        pendingPrefixLength = 4;
                    }
                    break;
                case 8:
                    // Flipped font maps every character, even when the text already holds styled ones.
                    String lowerText = text.toLowerCase();
                    StringBuilder flippedBuilder = new StringBuilder();
                    for (int i = 0; i < lowerText.length(); ++i) {
                        String mapToBe = lowerText.substring(i, i + 1);
                        String result = replaceMap.get(mapToBe);
                        flippedBuilder.append(result == null ? mapToBe : result);
                    }
                    text = flippedBuilder.toString();
                    break;
                case 9:
                    // Deliberately falls through into default after lowercasing, because this
                    // font's table has lowercase keys only.
                    text = text.toLowerCase();
                default:
                    // Handles every index not caught above that has a pair table: 1, 4, 5, 6, 7
                    // and 9. Chars without a table entry, such as spaces or punctuation, are
                    // copied as they are.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < text.length(); ++i) {
                        String mapToBe = text.substring(i, i + 1);
                        String result = replaceMap.get(mapToBe);
                        // If a char has a replacement that already appears somewhere in the text,
                        // the text is taken as already styled and returned whole and unmapped, so
                        // styling is not applied twice.
                        if (result == null || !text.contains(result)) {
                            sb.append(result == null ? mapToBe : result);
                        } else {
                            return text;
                        }
                    }
                    text = sb.toString();
            }
        }
        return text;
    }

    /**
     * loadFont re-reads fontIndex from the preference straight away, so the value that stays, and
     * that decides the popup mark below, is the stored one.
     */
    public static void setFontIndex(int index) {
        fontIndex = index;
        loadFont();
        if (fontIndex != 0) {
            DefaultImePopupHelper.markDefaultImePopupShown();
        }
    }

    @Override
    public final boolean isEnabled() {
        // True only for index 0, the plain font.
        return fontIndex == 0;
    }

    @Override
    public final boolean isAvailable() {
        // True for the plain font and for the note-wrapping font 3.
        return isEnabled() || fontIndex == 3;
    }

    @Override
    public final int getFontCount() {
        // Read-and-clear: the count set by a wrap in convert is returned once, and later calls get
        // 0 until the next wrap.
        int backup = pendingPrefixLength;
        pendingPrefixLength = 0;
        return backup;
    }

    private static String toStringSafe(CharSequence charSequence) {
        return charSequence != null ? charSequence.toString() : "";
    }

    /**
     * Returns true only when it has deleted a multi-char styled glyph before the cursor; in every
     * other case it leaves the text alone and returns false.
     */
    public static boolean repeatLastChar() {
        if (!SceneMonitor.getInstance().isSupported() ||
                fontIndex == 0) {
            return false;
        }

        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime == null) {
            return false;
        }
        com.android.inputmethod.latin.SuggestionSource inputConnection = ime.getSuggestionState();
        com.android.inputmethod.latin.input.SuggestionListener inputLogic = ime.controller.suggestionController;
        if (inputConnection == null || inputLogic == null) {
            return false;
        }
        // Works only when nothing is being composed, so the deletion acts on committed text and
        // not on an active word.
        if (!inputLogic.getWordComposer().isEmptyInput()) {
            return false;
        }

        int lastChar = inputConnection.getLastCodePoint();
        if (lastChar == -1) {
            return false;
        }
        // A styled glyph spans several chars; it is recognised by its last char.
        int charCount = String.valueOf((char) lastChar).equals(repeatChar) ? repeatCount : 1;
        if (charCount > 1) {
            // Removes the whole styled glyph in one call, then calls notifyChanged on the
            // listener's dictionary facilitator when one exists.
            inputConnection.deleteSurroundingText(charCount, 0);

            com.android.inputmethod.latin.callback.ActionCallback dictionaryFacilitator = inputLogic.getDictionaryFacilitator();
            if (dictionaryFacilitator != null) {
                dictionaryFacilitator.notifyChanged();
            }
            return true;
        }

        return false;
    }

    @Override
    public final int lookupFont(String text, int cursor) {
        // For font 1, when the cursor is past index 2 and the char just before it is not a space
        // (32), the lookup skips two chars and reads the code point before cursor - 2. Otherwise
        // it reads the code point just before the cursor, or returns -1 at the start of the text.
        if (fontIndex == 1 && cursor > 2 && 32 != text.codePointBefore(cursor)) {
            return cursor == 0 ? -1 : text.codePointBefore(cursor - 2);
        } else {
            return cursor == 0 ? -1 : text.codePointBefore(cursor);
        }
    }
}
