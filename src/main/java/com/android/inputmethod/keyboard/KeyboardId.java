/*
 * Builds a value that identifies one keyboard: its element, input mode, size, locale, layout set,
 * key switches, flags and the editor's password, multi-line and action state. The first
 * constructor takes these from a layout set's Params. The second fills in fixed defaults for a
 * number pad of a given size. equals and hashCode compare the same group of fields, and the hash
 * is computed once, so ids work as map keys. Static helpers map an EditorInfo to a mode and turn
 * elements and modes into names. The instance predicates classify the element, the mode or the
 * editor.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.utils.EditorInfoUtils;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;

import java.util.Arrays;
import java.util.Locale;

/**
 * Identifies one keyboard of a layout set: the element (alphabet, symbols, number ...) together
 * with the editor, subtype, size and settings it was built for. Two ids that are equal give the
 * same keyboard, so a layout set caches its keyboards by id.
 */
public final class KeyboardId {
    /**
     * isAlphabetElement and isAlphabetShifted test ranges, so the alphabet elements must stay
     * contiguous at 0 to 4. Renumbering them would change both range checks.
     */
    public static final int ELEMENT_ALPHABET = 0;
    public static final int ELEMENT_ALPHABET_MANUAL_SHIFTED = 1;
    public static final int ELEMENT_ALPHABET_AUTOMATIC_SHIFTED = 2;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCKED = 3;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED = 4;
    public static final int ELEMENT_SYMBOLS = 5;
    public static final int ELEMENT_SYMBOLS_SHIFTED = 6;
    public static final int ELEMENT_PHONE = 7;
    public static final int ELEMENT_PHONE_SYMBOLS = 8;
    public static final int ELEMENT_NUMBER = 9;
    public static final int ELEMENT_EMOJI = 10;
    public static final int ELEMENT_NUMBER_PAD = 11;
    public static final int ELEMENT_SYMBOLS_PAGE = 12;
    public static final int ELEMENT_SYMBOLS_PAGE_TWO = 13;
    public static final int ELEMENT_EMOJI_PAGE = 14;

    /**
     * getMode returns only values 0 to 8. Nothing shown ever produces MODE_TABLET; it is only
     * tested by isTabletMode.
     */
    public static final int MODE_TEXT = 0;
    public static final int MODE_URL = 1;
    public static final int MODE_EMAIL = 2;
    public static final int MODE_IM = 3;
    public static final int MODE_PHONE = 4;
    public static final int MODE_NUMBER = 5;
    public static final int MODE_DATE = 6;
    public static final int MODE_TIME = 7;
    public static final int MODE_DATETIME = 8;
    public static final int MODE_TABLET = 9;

    /** Set in flags for the layouts whose letters are composed (Indic pages and the like). */
    public static final int FLAG_SPECIAL = 0x1;

    /**
     * subtype, localeCodes, layoutSubtype, layoutName, hasNumberRow, isPreload, portrait,
     * layoutId, extra and testInfo are not compared in equals or hashCode. Two ids that differ
     * only in these fields count as the same key.
     */
    public final Subtype subtype;
    public final Locale locale;
    public final String[] localeCodes;
    public final String layoutSubtype;
    public final String layoutName;
    public final String layoutSet;
    public final int elementId;
    public final int mode;
    public final int width;
    public final int height;
    public final EditorInfo editorInfo;
    public final boolean clobberSettingsKey;
    public final boolean hasShortcutKey;
    public final boolean languageSwitchKeyEnabled;
    public final boolean numberRowEnabled;
    public final boolean hasNumberRow;
    public final boolean symbolHintEnabled;
    public final boolean w3Enabled;
    public final boolean isPreload;
    public final boolean portrait;
    public final int flags;
    /**
     * These three fields are not final and are not part of the id's identity, so changing them
     * after construction leaves equality and the cached hash unchanged.
     */
    public String layoutId;
    public Object extra;
    public String testInfo;

    private final int hashCode;

    public KeyboardId(int elementId, LayoutSetIds.Params params) {
        this.subtype = params.subtype;
        // The null check is what lets equals call locale.equals without checking for null first.
        this.locale = params.locale != null ? params.locale : Locale.ENGLISH;
        this.localeCodes = params.localeCodes;
        this.layoutSubtype = params.layoutSetName;
        this.layoutName = params.layoutSetName;
        this.layoutSet = params.layoutSetName;
        this.elementId = elementId;
        this.mode = params.mode;
        this.width = params.keyboardWidth;
        this.height = params.keyboardHeight;
        this.editorInfo = params.editorInfo;
        this.clobberSettingsKey = params.noSettingsKey;
        this.hasShortcutKey = params.voiceInputKeyEnabled;
        this.languageSwitchKeyEnabled = params.languageSwitchKeyEnabled;
        this.numberRowEnabled = params.numberRowEnabled;
        // The number row applies only to the alphabet elements. For example, numberRowEnabled true
        // with ELEMENT_SYMBOLS gives hasNumberRow false, while ELEMENT_ALPHABET gives true.
        this.hasNumberRow = params.numberRowEnabled && isAlphabetElement(elementId);
        this.symbolHintEnabled = params.symbolHintEnabled;
        this.w3Enabled = params.extraKeysEnabled;
        this.isPreload = params.isPreload;
        // Compares the keyboard width with the screen height. For example, a width of 1080 and a
        // screen height of 2340 make the id portrait.
        this.portrait = params.keyboardWidth <= params.screenHeight;
        this.flags = params.flags;
        // Must run after every field has been assigned, because computeHashCode reads editorInfo
        // and flags through its helpers.
        this.hashCode = computeHashCode();
    }

    /**
     * An id for a keyboard parsed outside a layout set, such as the password number pad: English,
     * text mode, the number element and the given size.
     */
    public KeyboardId(Context context, int width, int height) {
        this.subtype = SubtypeManager.getDefaultSubtype();
        this.locale = Locale.ENGLISH;
        this.localeCodes = null;
        this.layoutSubtype = "";
        this.layoutName = "";
        this.layoutSet = "";
        this.elementId = ELEMENT_NUMBER_PAD;
        this.mode = MODE_NUMBER;
        this.width = width;
        this.height = height;
        // An empty EditorInfo keeps editorInfo non-null. Its inputType of 0 makes isMultiLine
        // false.
        this.editorInfo = new EditorInfo();
        this.clobberSettingsKey = false;
        this.hasShortcutKey = false;
        this.languageSwitchKeyEnabled = false;
        this.numberRowEnabled = false;
        this.hasNumberRow = false;
        this.symbolHintEnabled = false;
        this.w3Enabled = false;
        this.isPreload = false;
        // A null context counts as portrait. Otherwise the display's pixel width is compared with
        // its height.
        this.portrait = context == null
                || context.getResources().getDisplayMetrics().widthPixels
                <= context.getResources().getDisplayMetrics().heightPixels;
        this.flags = 0;
        this.hashCode = computeHashCode();
    }

    private int computeHashCode() {
        // The array lists exactly the fields and derived values that equals compares, so ids that
        // are equal also hash equal. The ints and booleans are boxed, and Arrays.hashCode accepts
        // a null layoutSet.
        return Arrays.hashCode(new Object[] {
                elementId, mode, width, height, locale, layoutSet, numberRowEnabled,
                symbolHintEnabled, w3Enabled, clobberSettingsKey, hasShortcutKey,
                languageSwitchKeyEnabled, isPasswordInput(), isMultiLine(), getImeAction(), flags
        });
    }

    private int getImeAction() {
        return EditorInfoUtils.getImeAction(editorInfo);
    }

    public static boolean isAlphabetElement(int elementId) {
        return elementId >= ELEMENT_ALPHABET && elementId <= ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED;
    }

    public static boolean isSymbolElement(int elementId) {
        return elementId == ELEMENT_SYMBOLS || elementId == ELEMENT_SYMBOLS_SHIFTED;
    }

    /**
     * Whether the input mode types letters: text, URL, e-mail and messaging fields.
     */
    public static boolean isAlphabetKeyboard(int mode) {
        return mode == MODE_TEXT || mode == MODE_URL || mode == MODE_EMAIL || mode == MODE_IM;
    }

    public static boolean isTabletMode(int mode) {
        return mode == MODE_TABLET;
    }

    /**
     * Tests only the low bit. For example, flags 0x3 gives true and 0x2 gives false.
     */
    public static boolean isSpecialMode(int flags) {
        return (flags & FLAG_SPECIAL) != 0;
    }

    /**
     * The modes that gesture typing and the English dictionary serve.
     */
    public static boolean isSupported(int mode) {
        return mode == MODE_TEXT || mode == MODE_IM;
    }

    /**
     * An id outside 0 to 14 returns null. toString then prints the word "null" for it.
     */
    public static String elementIdToName(int elementId) {
        switch (elementId) {
            case ELEMENT_ALPHABET: return "alphabet";
            case ELEMENT_ALPHABET_MANUAL_SHIFTED: return "alphabetManualShifted";
            case ELEMENT_ALPHABET_AUTOMATIC_SHIFTED: return "alphabetAutomaticShifted";
            case ELEMENT_ALPHABET_SHIFT_LOCKED: return "alphabetShiftLocked";
            case ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED: return "alphabetShiftLockShifted";
            case ELEMENT_SYMBOLS: return "symbols";
            case ELEMENT_SYMBOLS_SHIFTED: return "symbolsShifted";
            case ELEMENT_PHONE: return "phone";
            case ELEMENT_PHONE_SYMBOLS: return "phoneSymbols";
            case ELEMENT_NUMBER: return "number";
            case ELEMENT_EMOJI: return "emoji";
            case ELEMENT_NUMBER_PAD: return "numberPad";
            case ELEMENT_SYMBOLS_PAGE: return "symbolsPage";
            case ELEMENT_SYMBOLS_PAGE_TWO: return "symbolsPageTwo";
            case ELEMENT_EMOJI_PAGE: return "emojiPage";
            default: return null;
        }
    }

    public static String modeToName(int mode) {
        switch (mode) {
            case MODE_TEXT: return "text";
            case MODE_URL: return "url";
            case MODE_EMAIL: return "email";
            case MODE_IM: return "im";
            case MODE_PHONE: return "phone";
            case MODE_NUMBER: return "number";
            case MODE_DATE: return "date";
            case MODE_TIME: return "time";
            case MODE_DATETIME: return "datetime";
            case MODE_TABLET: return "tablet";
            default: return null;
        }
    }

    /**
     * The input mode an editor asks for, from its input type class and variation.
     */
    public static int getMode(EditorInfo editorInfo) {
        // A missing editor gets the plain text mode.
        if (editorInfo == null) {
            return MODE_TEXT;
        }
        final int inputType = editorInfo.inputType;
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        // The class bits choose the branch and the variation bits refine it. For example,
        // TYPE_CLASS_TEXT together with TYPE_TEXT_VARIATION_URI gives MODE_URL. Text variations
        // not listed here, such as passwords, fall back to MODE_TEXT.
        switch (inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
                return MODE_NUMBER;
            case InputType.TYPE_CLASS_DATETIME:
                if (variation == InputType.TYPE_DATETIME_VARIATION_DATE) {
                    return MODE_DATE;
                } else if (variation == InputType.TYPE_DATETIME_VARIATION_TIME) {
                    return MODE_TIME;
                }
                // A datetime field whose variation is neither date nor time, such as the normal
                // variation, gets MODE_DATETIME.
                return MODE_DATETIME;
            case InputType.TYPE_CLASS_PHONE:
                return MODE_PHONE;
            case InputType.TYPE_CLASS_TEXT:
                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                    return MODE_EMAIL;
                } else if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                    return MODE_URL;
                } else if (variation == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE) {
                    return MODE_IM;
                }
                return MODE_TEXT;
            default:
                // Input classes other than number, datetime, phone and text map to MODE_TEXT.
                return MODE_TEXT;
        }
    }

    public boolean isAlternate() {
        // Covers only the shifted symbols and phone symbols, not the symbol pages.
        return elementId == ELEMENT_SYMBOLS_SHIFTED || elementId == ELEMENT_PHONE_SYMBOLS;
    }

    /**
     * The shifted alphabets, whose letters are upper case.
     */
    public boolean isAlphabetShifted() {
        // The range 1 to 4 leaves out ELEMENT_ALPHABET (0), the unshifted alphabet.
        return elementId >= ELEMENT_ALPHABET_MANUAL_SHIFTED && elementId <= ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED;
    }

    /**
     * The number and phone pads carry the +, - and * keys.
     */
    public boolean hasArithmeticKeys() {
        return elementId == ELEMENT_NUMBER || elementId == ELEMENT_NUMBER_PAD || elementId == ELEMENT_PHONE;
    }

    public boolean isEmojiKeyboard() {
        return elementId == ELEMENT_EMOJI || elementId == ELEMENT_EMOJI_PAGE;
    }

    public boolean isSymbolKeyboard() {
        return isSymbolElement(elementId);
    }

    public boolean isMobileLayout() {
        return isAlphabetElement(elementId);
    }

    public boolean isShiftedSymbolLayout() {
        return elementId == ELEMENT_SYMBOLS_SHIFTED;
    }

    public boolean isSymbolLayout() {
        // Broader than isSymbolKeyboard because it also includes the two symbol page elements.
        return isSymbolElement(elementId) || elementId == ELEMENT_SYMBOLS_PAGE
                || elementId == ELEMENT_SYMBOLS_PAGE_TWO;
    }

    public boolean isNumberLayout() {
        return elementId == ELEMENT_NUMBER;
    }

    public boolean isNumberPad() {
        return elementId == ELEMENT_NUMBER_PAD;
    }

    public boolean isPhoneLayout() {
        return elementId == ELEMENT_PHONE || elementId == ELEMENT_PHONE_SYMBOLS;
    }

    public boolean isPunctuationLayout() {
        return isSymbolLayout();
    }

    /**
     * Layouts other than the letters of the subtype: symbols, number, phone and emoji.
     */
    public boolean isSpecialLayout() {
        // Any element outside 0 to 4 counts here, including ids that have no name.
        return !isAlphabetElement(elementId);
    }

    /**
     * Plain mode: editors that take no suggestions, such as passwords, numbers and phones.
     */
    public boolean isPlainMode() {
        // A password editor is plain whatever its mode, so a text-class password field, which is
        // MODE_TEXT, still returns true.
        return isPasswordInput() || mode == MODE_NUMBER || mode == MODE_PHONE
                || mode == MODE_DATE || mode == MODE_TIME || mode == MODE_DATETIME;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public boolean isMultiLine() {
        // Returns false when editorInfo is null.
        return editorInfo != null && (editorInfo.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
    }

    public boolean isNavigateNext() {
        // && binds tighter than ||. So the result is true when imeOptions carries the navigate
        // flag or the editor's action is IME_ACTION_NEXT. With a null editorInfo, only the action
        // test counts.
        return editorInfo != null && (editorInfo.imeOptions & EditorInfo.IME_FLAG_NAVIGATE_NEXT) != 0
                || getImeAction() == EditorInfo.IME_ACTION_NEXT;
    }

    public boolean isNavigatePrevious() {
        // Works like isNavigateNext, but with the previous flag and IME_ACTION_PREVIOUS.
        return editorInfo != null && (editorInfo.imeOptions & EditorInfo.IME_FLAG_NAVIGATE_PREVIOUS) != 0
                || getImeAction() == EditorInfo.IME_ACTION_PREVIOUS;
    }

    public boolean isPasswordInput() {
        return EditorInfoUtils.isPasswordField(editorInfo);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KeyboardId)) {
            return false;
        }
        final KeyboardId other = (KeyboardId) o;
        // Compares the same values that computeHashCode uses. TextUtils.equals treats two null
        // layoutSets as equal, and locale is never null after either constructor.
        return other.elementId == elementId
                && other.mode == mode
                && other.width == width
                && other.height == height
                && other.locale.equals(locale)
                && TextUtils.equals(other.layoutSet, layoutSet)
                && other.numberRowEnabled == numberRowEnabled
                && other.symbolHintEnabled == symbolHintEnabled
                && other.w3Enabled == w3Enabled
                && other.clobberSettingsKey == clobberSettingsKey
                && other.hasShortcutKey == hasShortcutKey
                && other.languageSwitchKeyEnabled == languageSwitchKeyEnabled
                && other.isPasswordInput() == isPasswordInput()
                && other.isMultiLine() == isMultiLine()
                && other.getImeAction() == getImeAction()
                && other.flags == flags;
    }

    @Override
    public int hashCode() {
        // Returns the value computed in the constructor instead of hashing again on every map
        // lookup.
        return hashCode;
    }

    @Override
    public String toString() {
        // For example, an alphabet id for English with layout set keyboard_layout_set_qwerty, size
        // 1080x700, text mode and the number row on prints [alphabet en:keyboard_layout_set_qwerty
        // 1080x700 text numberRow].
        return "[" + elementIdToName(elementId) + " " + locale + ":" + layoutSet + " " + width + "x"
                + height + " " + modeToName(mode) + (numberRowEnabled ? " numberRow" : "")
                + (isPasswordInput() ? " password" : "") + "]";
    }
}
