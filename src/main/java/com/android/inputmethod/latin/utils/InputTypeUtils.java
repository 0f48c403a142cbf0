package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

/**
 * Checks on the editor's input type: passwords, e-mail, URL and web fields, search editors.
 */
public final class InputTypeUtils {
    private static final int TEXT_PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    private static final int TEXT_VISIBLE_PASSWORD = InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    private static final int WEB_PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
    private static final int NUMBER_PASSWORD = InputType.TYPE_CLASS_NUMBER
            | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    private static final int WEB_EDIT_TEXT = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT;
    private static final int WEB_EMAIL_ADDRESS = InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
    private static final int EMAIL_ADDRESS = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    private static final int URI = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
    private static final int MASK = InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION;

    private InputTypeUtils() {
    }

    /**
     * A web page's text or e-mail field.
     */
    public static boolean isWebInputType(int inputType) {
        final int maskedInputType = inputType & MASK;
        return maskedInputType == WEB_EDIT_TEXT || maskedInputType == WEB_EMAIL_ADDRESS;
    }

    /**
     * A text field that asks for no suggestions.
     */
    public static boolean isNoSuggestionsInputType(int inputType) {
        return (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0;
    }

    /**
     * A password: text, web page or number password (the visible password is isVisiblePasswordInputType).
     */
    public static boolean isPasswordInputType(int inputType) {
        final int maskedInputType = inputType & MASK;
        return maskedInputType == TEXT_PASSWORD || maskedInputType == WEB_PASSWORD
                || maskedInputType == NUMBER_PASSWORD;
    }

    /**
     * Any password, the visible one too.
     */
    public static boolean isAnyPasswordInputType(int inputType) {
        return isPasswordInputType(inputType) || isVisiblePasswordInputType(inputType);
    }

    public static boolean isVisiblePasswordInputType(int inputType) {
        return (inputType & MASK) == TEXT_VISIBLE_PASSWORD;
    }

    /**
     * An e-mail address field, of an app or of a web page.
     */
    public static boolean isEmailInputType(int inputType) {
        final int maskedInputType = inputType & MASK;
        return maskedInputType == EMAIL_ADDRESS || maskedInputType == WEB_EMAIL_ADDRESS;
    }

    public static boolean isUriInputType(int inputType) {
        return (inputType & MASK) == URI;
    }

    /**
     * The editor belongs to this app.
     */
    public static boolean isOwnEditor(Context context, EditorInfo editorInfo) {
        return editorInfo != null && context != null
                && TextUtils.equals(editorInfo.packageName, context.getPackageName());
    }

    public static boolean isEmailEditor(EditorInfo editorInfo) {
        return editorInfo != null && isEmailInputType(editorInfo.inputType);
    }

    /**
     * The editor's action is search.
     */
    public static boolean isSearchEditor(EditorInfo editorInfo) {
        return EditorInfoUtils.getImeAction(editorInfo) == EditorInfo.IME_ACTION_SEARCH;
    }

    /**
     * The editor asks the keyboard not to learn from what is typed (incognito).
     */
    public static boolean isIncognitoEditor(EditorInfo editorInfo) {
        return editorInfo != null
                && (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING) != 0;
    }
}
