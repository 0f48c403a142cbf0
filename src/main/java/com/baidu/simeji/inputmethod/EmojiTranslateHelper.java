package com.baidu.simeji.inputmethod;

import android.text.TextUtils;

import com.android.inputmethod.latin.SuggestionHelper;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.dictionary.engine.Candidate;
import com.baidu.simeji.preferences.AlredorPreference;
import com.c.c.EmojiTranslateSub;
import com.lantavel.core.ime.api.view.emoji.util.EmojiSkinTone;

/**
 * The emoji translation of the text before the cursor. originalText is the text that is
 * translated, voiceText the emoji text that replaced it in the editor; both stay until finish, so
 * that the replacement can be undone. replacing is set while our own edit replaces the text.
 */
public final class EmojiTranslateHelper implements EmojiTranslateSub {
    private final AlredorIME ime;
    public String originalText = "";
    public String voiceText = "";
    public boolean replacing;
    // The dictionary's translation of originalText, null until it has answered.
    private volatile String translation;

    public EmojiTranslateHelper(AlredorIME ime) {
        this.ime = ime;
    }

    /**
     * The dictionary is asked for the emoji of input; until it has answered, null is returned.
     */
    @Override
    public String translate(CharSequence input) {
        final String text = input == null ? "" : input.toString();
        if (!TextUtils.equals(text, originalText)) {
            originalText = text;
            translation = null;
            if (ime.controller != null && !TextUtils.isEmpty(text)) {
                ime.controller.dictionaryManager.translateEmoji(text, new SuggestionHelper.CandidatesCallback() {
                    @Override
                    public void onCandidates(Candidate[] candidates) {
                        // An answer for an earlier text is dropped.
                        if (candidates != null && candidates.length > 0 && TextUtils.equals(text, originalText)) {
                            translation = candidates[0].text;
                        }
                    }
                });
            }
        }
        return translation;
    }

    @Override
    public boolean isEmojiCodePoint(int codePoint) {
        return EmojiSkinTone.isEmojiCodePoint(codePoint);
    }

    @Override
    public boolean containsEmoji(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        for (int i = 0; i < input.length(); i = input.offsetByCodePoints(i, 1)) {
            if (isEmojiCodePoint(input.codePointAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEnabled() {
        return AlredorPreference.getBooleanPreference(App.getInstance(), "key_emoji_translate_user_enable", false);
    }

    /**
     * A translation not yet taken is dropped.
     */
    @Override
    public void flush() {
        translation = null;
    }

    /**
     * Drops the pending translation; the replaced and the replacing text are kept for an undo.
     */
    public void reset() {
        translation = null;
    }

    /**
     * Ends the translation: nothing is left to undo.
     */
    public void finish() {
        originalText = "";
        voiceText = "";
        replacing = false;
        translation = null;
    }
}
