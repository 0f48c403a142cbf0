/*
 * Commits emoji into the current editor and reports statistics about them. commitEmoji records the
 * emoji in EmojiMenuDatabase on a worker thread and swaps in the user's chosen variant from
 * EmojiPickerData. It then sends the text through commitTextToEditor and plays a scale animation
 * on the tapped view. commitEmojiSimple and commitEmojiFromPage are lighter paths used by other
 * callers. getEmojiLength and isEmojiCodePoint are standalone classifiers, and InputViewSwitcher
 * supplies the IME and keyboard that the commit paths rely on.
 */
package com.baidu.simeji.inputview.convenient.emoji;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;

import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.dictionary.log2.SessionLogHelper;
import com.baidu.alredor.inputmethod.KeyboardInputHandler;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.convenient.kaomoji.KaomojiLayoutProvider;
import com.baidu.alredor.inputview.convenient.emoji.EmojiPickerData;
import com.baidu.alredor.inputview.convenient.emoji.EmojiMenuDatabase;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.anim.Interpolators;
import com.zalbetia.R;

public final class EmojiUtils {
    /**
     * Maps tone types 2–6 to their modifier pairs. reportSkinTone reports type 1 when none of
     * these appears in the text.
     */
    static SparseArray<String> skinToneModifiers;

    static {
        skinToneModifiers = new SparseArray<>();
        skinToneModifiers.put(2, "\uD83C\uDFFB");
        skinToneModifiers.put(3, "\uD83C\uDFFC");
        skinToneModifiers.put(4, "\uD83C\uDFFD");
        skinToneModifiers.put(5, "\uD83C\uDFFE");
        skinToneModifiers.put(6, "\uD83C\uDFFF");
    }

    /**
     * Several steps need InputViewSwitcher's IME. The stats lookups catch its absence, and
     * commitTextToEditor returns early without it. A null keyboard skips committing but v is still
     * animated.
     */
    public static void commitEmoji(com.android.inputmethod.keyboard.Keyboard2 keyboard, final String emoji, View v, String tag, boolean needHideCandidate) {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Stores the emoji as passed, before any alias substitution.
                EmojiMenuDatabase.getInstance(App.getInstance()).insertEmoji(emoji);
            }
        }, true);
        // A missing IME or editor info throws inside this block and is only logged, so the commit
        // still goes ahead.
        try {
            AlredorIME imeservice = InputViewSwitcher.getInstance().ime;
            EditorInfo ei = imeservice.getCurrentInputEditorInfo();
            String packageName = ei.packageName;
            StatisticUtil.recordValue(200383, packageName + "|" + emoji);
        } catch (Exception e) {
            DebugLog.e("EmojiUtils", e);
        }

        String command = emoji;
        // Substitution applies only when picker data is enabled and knows the base emoji. command
        // then holds the chosen variant.
        if (EmojiPickerData.isEnabled() && EmojiPickerData.getInstance().hasEmoji(emoji)) {
            command = EmojiPickerData.getInstance().getAlias(emoji);
            // Only a changed variant is counted here. reportSkinTone runs for every emoji the
            // picker knows, even when the alias is unchanged.
            if (!command.equals(emoji)) {
                StatisticUtil.recordValue(200329, command);
            }
            reportSkinTone(command);
        }

        if (DebugLog.DEBUG) {
            DebugLog.d("EmojiUtils", "commit emoji : " + command + ",unicode :" + toUnicodeEscape(command));
        }
        if (keyboard != null) {
            StatisticUtil.recordValue(200013, tag);
            StatisticUtil.recordValue(200102, command);
            commitTextToEditor(keyboard, command);
            // EmojiManager receives the base emoji rather than the committed variant.
            if (needHideCandidate) {
                EmojiManager.getInstance().addItem(emoji);
            }
            reportKeyboardStateStat();
        }
        if (v != null) {
            v.startAnimation(createScaleAnimation(command));
        }
    }

    private static void reportSkinTone(String emojiFinal) {
        if (emojiFinal == null) {
            return;
        }

        // Scans types 2 to 6 in key order and keeps the first modifier found in the text; type 1
        // means none was found. Example: text containing 0xD83C 0xDFFD reports type 4.
        int type = 1;
        for (int i = 0; i < skinToneModifiers.size(); i++) {
            final int colorType = skinToneModifiers.keyAt(i);
            if (emojiFinal.contains(skinToneModifiers.valueAt(i))) {
                type = colorType;
                break;
            }
        }
        try {
            AlredorIME imeservice = InputViewSwitcher.getInstance().ime;
            EditorInfo ei = imeservice.getCurrentInputEditorInfo();
            String packageName = ei.packageName;
            StatisticUtil.recordValue(200384, packageName + "|" + type);
        } catch (Exception e) {
            DebugLog.e("EmojiUtils", e);
        }
    }

    /**
     * Commits the text as given, with no alias lookup, database insert or emoji-specific stats.
     * The session log gets an empty input first.
     */
    public static void commitEmojiSimple(com.android.inputmethod.keyboard.Keyboard2 keyboard, String emoji, View v, String eventKey) {
        if (keyboard != null) {
            StatisticUtil.recordValue(200013, eventKey);
            SessionLogHelper.getInstance().logInput("");
            commitTextToEditor(keyboard, emoji);
            reportKeyboardStateStat();
        }
        if (v != null) {
            v.startAnimation(createScaleAnimation(emoji));
        }
    }

    /**
     * Requires an IME even though the keyboard is passed in; without one, nothing is committed. A
     * KeyboardInputHandler commits directly, and other keyboards go through onVoiceInput. A key
     * release with code -17 and notifyChanged follow.
     */
    private static void commitTextToEditor(com.android.inputmethod.keyboard.Keyboard2 keyboard, final String emoji) {
        AlredorIME mIME = InputViewSwitcher.getInstance().ime;
        if (mIME == null) {
            return;
        }
        if (keyboard instanceof KeyboardInputHandler) {
            ((KeyboardInputHandler) keyboard).commitText(emoji, false, true);
        } else {
            keyboard.onVoiceInput(emoji, 0);
        }
        keyboard.onKeyReleased(-17, false);
        com.android.inputmethod.latin.callback.ActionCallback callback = mIME.controller;
        if (callback != null) {
            callback.notifyChanged();
        }
    }

    /**
     * Does not commit the text directly. It builds a Suggestion from the emoji and passes it to
     * the suggestion controller with the current mode. It then releases key -17 and adds the emoji
     * to KaomojiLayoutProvider's items.
     */
    public static void commitEmojiFromPage(com.android.inputmethod.keyboard.Keyboard2 keyboard, String emoji, View v) {
        if (keyboard != null) {
            SessionLogHelper.commitEnabled = false;
            SessionLogHelper.getInstance().logInput("");
            AlredorIME mIME = InputViewSwitcher.getInstance().ime;
            if (mIME != null) {
                com.android.inputmethod.suggestion.Suggestion c = com.android.inputmethod.suggestion.Suggestion.fromText(emoji);
                int curMode = InputViewSwitcher.getInstance().getCurrentMode();
                mIME.controller.suggestionController.getSuggestionResultFiltered(mIME.controller.getComposingState(), c, curMode, false, false);
            }

            keyboard.onKeyReleased(-17, false);
            KaomojiLayoutProvider.getInstance().addItem(emoji);
        }
        if (v != null) {
            // Only the page item's text child is animated. If v has no such child, no animation
            // runs.
            View text = v.findViewById(R.id.item_emoji_page_text);
            if (text != null) {
                text.startAnimation(createScaleAnimation(emoji));
            }
        }
    }

    /**
     * Builds a 300 ms scale from 1.0 to 1.1 around the view's centre, using the EMOJI_SCALE
     * interpolator. emoji must not be null, because its length is read.
     */
    public static AnimationSet createScaleAnimation(String emoji) {
        float scaleValue = 1.1f;
        AnimationSet animationSet = new AnimationSet(false);
        int emojiLen = emoji.length();

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, scaleValue, 1.0f, scaleValue, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setStartOffset(0);
        scaleAnimation.setInterpolator(Interpolators.EMOJI_SCALE);

        animationSet.addAnimation(scaleAnimation);

        return animationSet;
    }

    //获得emoji的长度
    public static int getEmojiLength(String emoji) {
        // Follows the same rules as EmojiSpanner.getEmojiLength with offset fixed at 0, so an
        // empty string returns -1. Example: 0xD83D 0xDE00 followed by 0x200D returns 3, while the
        // pair alone returns 2.
        int length = emoji.length();
        if (length > 0) {
            int offset = 0;
            char c = emoji.charAt(offset);
            if (c == 0x00A9 || c == 0x00AE) {
                return 1;
            } else if (c >= 0x2000 && c <= 0x32FF) {
                return 1;
            } else if (c >= 0xD83C && c <= 0xD83E && offset + 1 < length) {
                c = emoji.charAt(offset + 1);
                if (c >= 0xDC00 && c <= 0xDFFF) {
                    if (offset + 2 < length) {
                        c = emoji.charAt(offset + 2);
                        if (c == 0x200D) {
                            return 3;
                        } else if (c == 0xD83C && offset + 3 < length) {
                            c = emoji.charAt(offset + 3);
                            if (c >= 0xDDE6 && c <= 0xDDFF) {
                                return 4;
                            }
                        }
                    }
                    return 2;
                }
            }
        }
        return -1;
    }

    /**
     * Records whether the keyboard shown at commit time is an alphabet, symbol or number layout.
     * Other layouts and a null keyboard record nothing.
     */
    private static void reportKeyboardStateStat() {
        final com.android.inputmethod.keyboard.Keyboard keyboard = InputViewSwitcher.getInstance().getKeyboard();
        if (keyboard != null) {
            if (com.android.inputmethod.keyboard.KeyboardId.isAlphabetElement(keyboard.keyboardId.elementId)) {
                StatisticUtil.recordId(100754);
            } else if (keyboard.keyboardId.isSymbolLayout()) {
                StatisticUtil.recordId(100755);
            } else if (keyboard.keyboardId.isNumberLayout()) {
                StatisticUtil.recordId(100756);
            }
        }
    }

    /**
     * Returns true for the BMP symbol blocks listed, for all surrogate and private-use chars, for
     * 0xFE00–0xFE0F and for every supplementary code point. A char from a split surrogate pair
     * therefore also counts.
     */
    public static boolean isEmojiCodePoint(int codePoint) {
        return (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || codePoint == 0x303D
                || codePoint == 0x2049
                || codePoint == 0x203C
                || (codePoint >= 0x2000 && codePoint <= 0x200F)
                || (codePoint >= 0x2028 && codePoint <= 0x202F)
                || codePoint == 0x205F
                || codePoint == 0x20E3
                || (codePoint >= 0x2065 && codePoint <= 0x206F)
                || (codePoint >= 0x2100 && codePoint <= 0x214F)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x25A0 && codePoint <= 0x25FF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || (codePoint >= 0x2900 && codePoint <= 0x297F)
                || (codePoint >= 0x3200 && codePoint <= 0x32FF)
                || (codePoint >= 0xD800 && codePoint <= 0xDFFF)
                || (codePoint >= 0xE000 && codePoint <= 0xF8FF)
                || (codePoint >= 0xFE00 && codePoint <= 0XFE0F)
                || (codePoint >= 0x10000);
    }

    private static String toUnicodeEscape(String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < source.length(); i++) {
            sb.append("\\u" + (Integer.toHexString(source.charAt(i))));
        }
        return sb.toString();
    }
}
