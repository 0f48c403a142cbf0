/*
 * Works out, once per editor, what kind of field it is and what the input engine may do there. The
 * constructor reads the editor's input type class, variation and text flags, plus the fullscreen
 * mode and two private IME options, and stores every result in a final field. A new instance is
 * needed whenever the editor or the fullscreen mode changes. inPrivateImeOptions is the static
 * lookup behind the two option flags and can also be called on its own.
 */
package com.android.inputmethod.latin;

import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.utils.EditorInfoUtils;

/**
 * What the editor allows: suggestions, auto-correction, and whether it is a special field
 * (password, e-mail, URL, number ...), read from its input type and private IME options.
 */
public final class InputAttributes {
    public final String mTargetApplicationPackageName;
    public final boolean mInputTypeNoAutoCorrect;
    public final boolean mIsSpecialField;
    public final boolean mIsPasswordField;
    public final boolean mIsEmailField;
    public final boolean mApplicationSpecifiedCompletionOn;
    public final boolean mSuggestionsRestricted;
    public final boolean mAutoCorrectRestricted;
    public final boolean mAutoCorrectOverride;
    public final boolean mLanguageDependentAutoCorrect;
    public final boolean mForceLanguageAutoCorrect;
    public final boolean mIsFullscreenMode;
    public final EditorInfo mEditorInfo;
    public final int mInputType;

    public InputAttributes(EditorInfo editorInfo, boolean isFullscreenMode, String packageName) {
        mEditorInfo = editorInfo;
        mTargetApplicationPackageName = editorInfo != null ? editorInfo.packageName : null;
        mIsFullscreenMode = isFullscreenMode;
        // A null editor gives TYPE_NULL, whose class is not text, so the field counts as special,
        // suggestions are restricted, auto-correction is off and both private options read false.
        final int inputType = editorInfo != null ? editorInfo.inputType : InputType.TYPE_NULL;
        mInputType = inputType;
        final int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        final boolean isText = inputClass == InputType.TYPE_CLASS_TEXT;
        final boolean flagNoSuggestions = (inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0;
        final boolean flagMultiLine = (inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
        final boolean flagAutoCorrect = (inputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) != 0;
        final boolean flagAutoComplete = (inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0;
        final boolean isPassword = EditorInfoUtils.isPasswordField(editorInfo);
        // This covers e-mail and URI fields, while mIsEmailField below leaves URI out, so a URI
        // field restricts auto-correction without counting as an e-mail field.
        final boolean isEmailOrUri = isText && (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_URI);

        mIsPasswordField = isPassword;
        mIsEmailField = isText && (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        // The editor shows its own completions (onDisplayCompletions) only in fullscreen mode.
        mApplicationSpecifiedCompletionOn = flagAutoComplete && isFullscreenMode;
        // Any class other than text (number, phone, date) is special, and so is a text filter
        // field.
        mIsSpecialField = !isText || isPassword || isEmailOrUri
                || variation == InputType.TYPE_TEXT_VARIATION_FILTER;
        mSuggestionsRestricted = !isText || isPassword || flagNoSuggestions;
        mAutoCorrectRestricted = isEmailOrUri || flagAutoComplete;
        // Plain text with no flags ends up here as true through the last term, since it has
        // neither the auto-correct nor the multi-line flag; adding only the auto-correct flag
        // turns every term false, unless the variation is web edit text and no-suggestions is set.
        mInputTypeNoAutoCorrect = !isText
                || (variation == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT && !flagAutoCorrect)
                || flagNoSuggestions
                || (!flagAutoCorrect && !flagMultiLine);
        // Editors that ask neither for nor against auto-correction leave it to the language.
        mLanguageDependentAutoCorrect = isText && !flagAutoCorrect && !flagNoSuggestions;
        mAutoCorrectOverride = inPrivateImeOptions(packageName, "forceAutoCorrect", editorInfo);
        mForceLanguageAutoCorrect = inPrivateImeOptions(packageName, "forceLanguageAutoCorrect", editorInfo);
    }

    /**
     * Whether the editor's private IME options hold the key, given as PACKAGE.key (or alone when
     * the package is null).
     */
    public static boolean inPrivateImeOptions(String packageName, String key, EditorInfo editorInfo) {
        if (editorInfo == null || TextUtils.isEmpty(editorInfo.privateImeOptions)) {
            return false;
        }
        // With a package name p, the key forceAutoCorrect is looked for as "p.forceAutoCorrect";
        // with a null package only the bare key matches.
        final String option = packageName != null ? packageName + "." + key : key;
        // Entries are split on commas and trimmed, and the match is exact and case-sensitive, so "
        // p.forceAutoCorrect " matches but "P.forceautocorrect" does not.
        for (String privateImeOption : editorInfo.privateImeOptions.split(",")) {
            if (option.equals(privateImeOption.trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "InputAttributes{package=" + mTargetApplicationPackageName
                + ", specialField=" + mIsSpecialField
                + ", suggestionsRestricted=" + mSuggestionsRestricted
                + ", noAutoCorrect=" + mInputTypeNoAutoCorrect
                + ", autoCorrectRestricted=" + mAutoCorrectRestricted
                + ", fullscreen=" + mIsFullscreenMode + "}";
    }
}
