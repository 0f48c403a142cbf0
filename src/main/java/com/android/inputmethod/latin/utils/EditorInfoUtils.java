package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * Questions about the editor the keyboard types into.
 */
public final class EditorInfoUtils {
    private EditorInfoUtils() {
    }

    /**
     * The editor's action, IME_ACTION_NONE when it asks for none or has no editor.
     */
    public static int getImeAction(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        } else if (editorInfo.actionLabel != null) {
            return EditorInfo.IME_ACTION_UNSPECIFIED;
        }
        return editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
    }

    public static boolean isPasswordField(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return false;
        }
        final int inputType = editorInfo.inputType;
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        switch (inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_TEXT:
                return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
            case InputType.TYPE_CLASS_NUMBER:
                return variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            default:
                return false;
        }
    }

    private static boolean isTextClass(EditorInfo editorInfo) {
        return (editorInfo.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT;
    }

    /**
     * Passwords and editors that take no text (numbers, phones, dates): no guides, no extras.
     */
    public static boolean isRestrictedEditor(EditorInfo editorInfo) {
        return editorInfo != null && (isPasswordField(editorInfo) || !isTextClass(editorInfo));
    }

    /**
     * Candidates are hidden for passwords and editors that take no text.
     */
    public static boolean shouldHideCandidates(EditorInfo editorInfo) {
        return isRestrictedEditor(editorInfo);
    }

    public static boolean isNotShowRedPoint(EditorInfo editorInfo) {
        return isRestrictedEditor(editorInfo);
    }

    /**
     * GIFs are searched only for text editors that are not passwords.
     */
    public static boolean isGifSearchForbidden(Context context, EditorInfo editorInfo) {
        return editorInfo == null || isRestrictedEditor(editorInfo);
    }

    /**
     * Editors of Tencent's apps, where search is restricted.
     */
    public static boolean isSearchRestricted(EditorInfo editorInfo) {
        return editorInfo != null && editorInfo.packageName != null
                && editorInfo.packageName.startsWith("com.tencent.");
    }
}
