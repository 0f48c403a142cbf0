/*
 * Holds one process-wide set of optional hooks, each a small interface, that other code reads
 * through getters. Hooks are installed by assigning the public fields. Each getter returns the
 * installed hook, or that interface's EMPTY stub when none is set, so callers can invoke methods
 * without null checks. packageName decides, through isZalbeTia, whether a missing hook throws
 * instead in a debug build. contextSub, composingSub and lifecycleSub have no getter and are read
 * straight from their fields, null included.
 */
package com.c.c;

import com.baidu.alredor.util.DebugLog;

public final class SubRegistry {

    /**
     * Created eagerly when the class initializes, so getInstance never returns null and needs no
     * lock to build it.
     */
    private static SubRegistry instance = new SubRegistry();

    public static SubRegistry getInstance() {
        return instance;
    }

    // the package where this instance used
    public String packageName;

    /**
     * Public so hooks can be installed by plain assignment; a field left null is answered by its
     * getter's EMPTY stub, except the last three, which have no getter.
     */
    public ClipboardSub clipboardSub;
    public ConditionUtilsSub conditionUtilsSub;
    public CoolFontSub coolFontSub;
    public EmojiTranslateSub emojiTranslateSub;
    private EmojiCloudTranslateSub emojiCloudTranslateSub;
    private HashtagSuggestionSub hashtagSuggestionSub;
    public KeyboardSwitcherSub keyboardSwitcherSub;
    public PlutusEntryShellSub plutusEntryShellSub;
    public SuggestionHandlerSub suggestionHandlerSub;
    public ThemeManagerSub themeManagerSub;
    public ContextSub contextSub;
    public ComposingSub composingSub;
    public LifecycleSub lifecycleSub;

    /**
     * In debug builds, when packageName passes isZalbeTia, a missing hook throws so the gap
     * surfaces early; otherwise the EMPTY stub is returned. Every getter below follows this
     * pattern.
     */
    public ClipboardSub getClipboardSub() {
        if (clipboardSub == null) {
            // DEBUG is tested first, so release builds skip the package check entirely. Example:
            // in a debug build with packageName "com.zalbetia" and no clipboard hook set, the call
            // throws; with packageName "com.other" it returns ClipboardSub.EMPTY.
            if (DebugLog.DEBUG && isZalbeTia()) {
                throw new NullPointerException("ClipboardSub is NULL !");
            }
            return ClipboardSub.EMPTY;
        }
        return clipboardSub;
    }

    public ConditionUtilsSub getConditionUtilsSub() {
        if (conditionUtilsSub == null) {
            if (DebugLog.DEBUG && isZalbeTia()) {
                throw new NullPointerException("ConditionUtilsSub is NULL !");
            }
            return ConditionUtilsSub.EMPTY;
        }
        return conditionUtilsSub;
    }

    public CoolFontSub getCoolFontSub() {
        if (coolFontSub == null) {
            if (DebugLog.DEBUG && isZalbeTia()) {
                throw new NullPointerException("CoolFontSub is NULL !");
            }
            return CoolFontSub.EMPTY;
        }
        return coolFontSub;
    }

    public EmojiCloudTranslateSub getEmojiCloudTranslateSub() {
        if (emojiCloudTranslateSub == null) {
            if (DebugLog.DEBUG && isZalbeTia()) {
                throw new NullPointerException("EmojiCloudTranslateSub is NULL !");
            }
            return EmojiCloudTranslateSub.EMPTY;
        }
        return emojiCloudTranslateSub;
    }

    public EmojiTranslateSub getEmojiTranslateSub() {
        if (emojiTranslateSub == null) {
            if (DebugLog.DEBUG && isZalbeTia()) {
                throw new NullPointerException("EmojiTranslateSub is NULL !");
            }
            return EmojiTranslateSub.EMPTY;
        }
        return emojiTranslateSub;
    }

    public HashtagSuggestionSub getHashtagSuggestionSub() {
        if (hashtagSuggestionSub == null) {
            if (DebugLog.DEBUG && isZalbeTia()) {
                throw new NullPointerException("HashtagSuggestionSub is NULL !");
            }
            return HashtagSuggestionSub.EMPTY;
        }
        return hashtagSuggestionSub;
    }

    public KeyboardSwitcherSub getKeyboardSwitcherSub() {
        if (keyboardSwitcherSub == null) {
            if (DebugLog.DEBUG && isZalbeTia()) {
                throw new NullPointerException("KeyboardSwitcherSub is NULL !");
            }
            return KeyboardSwitcherSub.EMPTY;
        }
        return keyboardSwitcherSub;
    }

    public PlutusEntryShellSub getPlutusEntryShellSub() {
        if (plutusEntryShellSub == null) {
            if (DebugLog.DEBUG && isZalbeTia()) {
                throw new NullPointerException("PlutusEntryShellSub is NULL !");
            }
            return PlutusEntryShellSub.EMPTY;
        }
        return plutusEntryShellSub;
    }

    public SuggestionHandlerSub getSuggestionHandlerSub() {
        if (suggestionHandlerSub == null) {
            if (DebugLog.DEBUG && isZalbeTia()) {
                throw new NullPointerException("SuggestionHandlerSub is NULL !");
            }
            return SuggestionHandlerSub.EMPTY;
        }
        return suggestionHandlerSub;
    }

    public ThemeManagerSub getThemeManagerSub() {
        if (themeManagerSub == null) {
            if (DebugLog.DEBUG && isZalbeTia()) {
                throw new NullPointerException("ThemeManagerSub is NULL !");
            }
            return ThemeManagerSub.EMPTY;
        }
        return themeManagerSub;
    }

    /**
     * Exact, null-safe comparison: a null packageName gives false, and so does a longer name such
     * as "com.zalbetia.lite", since equals requires the whole string to match.
     */
    public boolean isZalbeTia() {
        return packageName != null && packageName.equals("com.zalbetia");
    }
}
