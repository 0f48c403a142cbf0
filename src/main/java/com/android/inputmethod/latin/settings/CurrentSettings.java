/*
 * Holds the current editor and user settings as public fields and answers the keyboard's questions
 * from them. The questions are whether to auto-correct, whether suggestions are wanted, and how to
 * classify a code point. Each character question either forwards to mSpacingAndPunctuations or
 * checks a fixed set of characters first. The caller must fill the fields before querying, because
 * the constructor sets nothing and most methods dereference mInputAttributes, mLocale or
 * mSpacingAndPunctuations directly. describeSettings renders every field as indented text.
 */
package com.android.inputmethod.latin.settings;

import com.android.inputmethod.compat.PackageInfoCompat;
import com.android.inputmethod.latin.InputAttributes;
import com.android.inputmethod.latin.InputTextUtils;
import com.android.inputmethod.latin.settings2.SpacingAndPunctuations;
import com.android.inputmethod.latin.utils.ValueHolder;
import com.c.c.SubRegistry;

import java.util.Arrays;
import java.util.Locale;

/**
 * Holds the current settings.
 */
public  final class CurrentSettings{

    public SpacingAndPunctuations mSpacingAndPunctuations;

    public long mDoubleSpacePeriodTimeout;
    public boolean mUseDoubleSpacePeriod;

    public Locale mLocale;
    public boolean mAutoCap;
    public boolean mAutoCorrectionEnabledPerUserSettings;
    public boolean mSuggestionsEnabledPerUserSettings;

    public boolean mBlockPotentiallyOffensive;
    public boolean mBigramPredictionEnabled;
    public boolean mPhraseGestureEnabled;

    public InputAttributes mInputAttributes;

    /**
     * Printed through Arrays.toString, so a null array shows as "null" and does not throw.
     */
    public int[] mAdditionalFeaturesSettingValues;

    public ValueHolder<PackageInfoCompat> mAppWorkarounds;

    public CurrentSettings(){

    }

    /**
     * Unlike isSuggestionsRequested, this needs mInputAttributes to be non-null, and needs mLocale
     * on the language path. Example: auto-correct and suggestions are both off in user settings,
     * mLanguageDependentAutoCorrect is set, the field is not special and not restricted, and the
     * language is "ko". The first check gives false, the language path is taken, and the method
     * returns true.
     */
    public final boolean shouldAutoCorrect() {
        // Disable auto-correction for specific unsupported conditions.
        if(SubRegistry.getInstance().getConditionUtilsSub().isReady()){
            return false;
        }
        // mAutoCorrectOverride cancels every editor-side restriction in this group. If the
        // override is false, any one restriction is enough to suppress auto-correction.
        final boolean noAutoCorrectionsAsEmailOrImeOrUri =
                (!mInputAttributes.mAutoCorrectOverride && (mInputAttributes.mInputTypeNoAutoCorrect
                        || mInputAttributes.mAutoCorrectRestricted
                        || mInputAttributes.mSuggestionsRestricted ||  mInputAttributes.mIsSpecialField));
        // mInputTypeNoAutoCorrect is tested again outside the override. So with the override on,
        // that input flag still blocks this path. Enabling either auto-correction or suggestions
        // in user settings is enough.
        final boolean shouldAutoCorrect = !noAutoCorrectionsAsEmailOrImeOrUri
                && (mAutoCorrectionEnabledPerUserSettings || mSuggestionsEnabledPerUserSettings)
                && !mInputAttributes.mInputTypeNoAutoCorrect;
        if(shouldAutoCorrect) {
            return true;
        }

        // Otherwise auto-correction depends on the language or on the input attributes.
        final boolean shouldBlockAutoCorrectAfterTyping = mInputAttributes.mLanguageDependentAutoCorrect
                && !mInputAttributes.mIsSpecialField && !mInputAttributes.mSuggestionsRestricted;

        // This point is reached only when the normal path gave false. Special or
        // suggestion-restricted fields never enable auto-correction here. Otherwise the result is
        // true for the listed languages, or when mForceLanguageAutoCorrect is set.
        if(shouldBlockAutoCorrectAfterTyping){
            return (isIndicScript(mLocale.getLanguage()) || "vi".equals(mLocale.getLanguage())
                    || "ko".equals(mLocale.getLanguage()) || "zh"
                    .equals(mLocale.getLanguage()) || "ja".equals(mLocale.getLanguage()) ||
                    mInputAttributes.mForceLanguageAutoCorrect);
        }

        // Always false at this point, because a true value already returned above.
        return shouldAutoCorrect;
    }

    /**
     * Compares the whole string with each listed tag exactly, so a bare language code matches none
     * of them.
     */
    private static boolean isIndicScript(String tag){
        return ("hi-abc".equals(tag) || "mr-abc".equals(tag) || "bn-abc".equals(tag) || "ta-abc".equals(tag)
                || "te-abc".equals(tag) || "ur-abc".equals(tag) || "gu-abc".equals(tag) || "kn-abc".equals(tag)
                || "ml-abc".equals(tag));
    }

    /**
     * Suggestions are asked for: the editor allows them and the user has them on.
     */
    public final boolean isSuggestionsRequested() {
        // Null-safe: with no input attributes, suggestions count as not requested.
        return mInputAttributes != null && !mInputAttributes.mSuggestionsRestricted
                && mSuggestionsEnabledPerUserSettings;
    }

    /**
     * Passwords, e-mail, URL, number and filter fields.
     */
    public final boolean isSpecialField() {
        // Null-safe: with no input attributes, the field is treated as ordinary.
        return mInputAttributes != null && mInputAttributes.mIsSpecialField;
    }

    public final boolean isSpacingAndPunctuation(int code) {
        return mSpacingAndPunctuations.isSpacingAndPunctuation(code);
    }

    /**
     * Returns whether the code is a separator.
     */
    public static boolean isSeparator(CurrentSettings settings, final int code){
        // These six characters are separators whatever the locale table says. For them, settings
        // is never read and may be null.
        if(code == '.' || code == ','
                || code == '!' || code == '?'
                || code == ')' || code == '%'){
            return true;
        }

        // All other code points defer to the locale's spacing and punctuation table. Here settings
        // must be non-null.
        return settings.mSpacingAndPunctuations.isSeparator(code);
    }

    public final boolean isWordCharacter(int code){
        return mSpacingAndPunctuations.isWordCharacter(code);
    }

    public final boolean isSymbolCharacter(int code){
        return mSpacingAndPunctuations.isSymbolCharacter(code);
    }

    /**
     * Returns whether the code may appear inside a word.
     */
    public final boolean isWordLikeCharacter(final int code){
        // True for word code points, for symbol characters from the settings, and for Unicode
        // combining spacing marks (general category Mc). The marks are included so that they do
        // not split a word.
        return InputTextUtils.isWordCodePoint(code) || isSymbolCharacter(code)
                || Character.COMBINING_SPACING_MARK == Character.getType(code);
    }

    public final boolean isSpacingCharacter(final int code) {
        return mSpacingAndPunctuations.isSpacingCharacter(code);
    }

    public final boolean isAbbreviationCharacter(final int code) {
        return mSpacingAndPunctuations.isAbbreviationCharacter(code);
    }

    /**
     * sep is empty, so each "sep + value" only turns the value into a string, with null giving
     * "null". rSep starts a new indented line for every field. mSpacingAndPunctuations must be
     * non-null because dump() is called on it.
     */
    public final String describeSettings(){
        final String sep= "";
        final String rSep = "\n   ";
        final String spnc = sep + mSpacingAndPunctuations.dump();
        final String spnc2 = sep + mDoubleSpacePeriodTimeout;
        final String locl = sep + mLocale;
        final String aCap = sep + mAutoCap;
        final String dsp = sep + mUseDoubleSpacePeriod;
        final String offe = sep + mBlockPotentiallyOffensive;
        final String bigp = sep + mBigramPredictionEnabled;
        final String phra = sep + mPhraseGestureEnabled;
        final String inSt = sep + mInputAttributes;
        final String autC = sep + mAutoCorrectionEnabledPerUserSettings;
        final String sugg = sep + mSuggestionsEnabledPerUserSettings;
        final String apWk = sep + mAppWorkarounds;
        final String adFE = sep + Arrays.toString(mAdditionalFeaturesSettingValues);

        return "Current settings :"
                + rSep + "mSpacingAndPunctuations = " + spnc
                + rSep + "mDoubleSpacePeriodTimeout = " + spnc2
                + rSep + "mLocale = " + locl
                + rSep + "mAutoCap = " + aCap
                + rSep + "mUseDoubleSpacePeriod = " + dsp
                + rSep + "mBlockPotentiallyOffensive = " + offe
                + rSep + "mBigramPredictionEnabled = " + bigp
                + rSep + "mPhraseGestureEnabled = " + phra
                + rSep + "mInputAttributes = " + inSt
                + rSep + "mAutoCorrectionEnabledPerUserSettings = " + autC
                + rSep + "mSuggestionsEnabledPerUserSettings = " + sugg
                + rSep + "mAppWorkarounds = " + apWk
                + rSep + "mAdditionalFeaturesSettingValues = " + adFE;
    }
}
