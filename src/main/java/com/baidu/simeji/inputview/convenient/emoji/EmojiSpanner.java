/*
 * Turns emoji in a text into image spans drawn by the current style of a FilterScene. The walk
 * uses getEmojiLength to estimate how many chars may form an emoji at each position. It then tries
 * the longest candidate the style knows, widens it over a following skin-tone pair when that is
 * supported, and covers it with a CenteredDrawableSpan. The result is null unless at least one
 * emoji was matched.
 */
package com.baidu.simeji.inputview.convenient.emoji;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.alredor.inputview.convenient.emoji.EmojiPickerData;
import com.baidu.alredor.inputview.suggestions.CenteredDrawableSpan;

public final class EmojiSpanner {
    public static Spannable createEmojiSpannable(FilterScene provider, String text) {
        return createEmojiSpannable(provider, text, false);
    }

    public static Spannable createEmojiSpannable(FilterScene provider, String text, boolean isCandidate) {
        if (text == null) {
            return null;
        }

        boolean hasEmoji = false;
        Spannable part = new SpannableString(text);
        int length = text.length();
        // pos advances by step. Step is 1 for unmatched chars, otherwise the matched length.
        for (int pos = 0; pos < length; ) {
            int step = 1;
            // Returns -1 for chars outside the emoji ranges, so plain text never reaches the
            // provider and provider may only be null for such text.
            int emojiLength = getEmojiLength(text, pos);
            if (emojiLength > 0) {
                String emoji = null;
                // Tries the longest length first: a guess of 3 tries 3, 2, then 1 chars and stops
                // at the first one the style reports. If none match, emoji ends null and step
                // stays 1.
                for (int len = emojiLength; len > 0; len--) {
                    emoji = text.substring(pos, pos + len);
                    String emojiPng = provider.getCurrentStyle().hasEmoji(emoji) ? emoji : null;
                    if (emojiPng != null) {
                        step = len;
                        emoji = emojiPng;
                        hasEmoji = true;
                        break;
                    }
                    emoji = emojiPng;
                }
                if (!TextUtils.isEmpty(emoji)) {
                    // take a following skin tone modifier into the span when the style supports it
                    if (EmojiPickerData.getInstance().hasEmoji(emoji) && pos + step + 1 < length &&
                            text.charAt(pos + step) == 0xD83C && provider.getCurrentStyle().hasEmoji(text.substring(pos, pos + step + 2))) {
                        // Example: a two-char emoji followed by 0xD83C 0xDFFB gets a
                        // getEmojiLength of 2. If the picker knows the emoji and the style knows
                        // all four chars, the span covers 4 chars and step becomes 4.
                        emoji = text.substring(pos, pos + step + 2);
                        step += 2;
                    }

                    Drawable drawable = provider.getCurrentStyle().getEmojiDrawable(emoji);
                    // With no drawable, the span is skipped at this spot. hasEmoji is already
                    // true, so the spannable can still be returned.
                    if (drawable == null) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("emoji getDrawable return null");
                        builder.append(provider.getCurrentStyle().getStyleId());
                        builder.append(": emoji:");
                        builder.append(emoji);
                    } else {
                        part.setSpan(new CenteredDrawableSpan(drawable, isCandidate), pos, pos + step,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
            pos += step;
        }
        return hasEmoji ? part : null;
    }

    /**
     * Estimates how many chars an emoji may occupy at offset. It returns 1 for 0x00A9, 0x00AE and
     * 0x2000–0x32FF. For a surrogate pair starting 0xD83C–0xD83E it returns 3 if 0x200D follows, 4
     * if another 0xD83C pair with a low half of 0xDDE6–0xDDFF follows, and 2 otherwise. It returns
     * -1 for everything else, including an offset past the end or a lone high surrogate.
     */
    public static int getEmojiLength(String emoji, int offset) {
        int length = emoji.length();
        if (offset < length) {

            char c = emoji.charAt(offset);
            if (c == 0x00A9 || c == 0x00AE) {
                return 1;
            } else if (c >= 0x2000 && c <= 0x32FF) {
                return 1;
            } else if (c >= 0xD83C && c <= 0xD83E) {
                if (offset + 1 < length) {
                    c = emoji.charAt(offset + 1);
                    if (c >= 0xDC00 && c <= 0xDFFF) {
                        if (offset + 2 < length) {
                            c = emoji.charAt(offset + 2);
                            if (c == 0x200D) {
                                return 3;
                            } else if (c == 0xD83C) {
                                if (offset + 3 < length) {
                                    c = emoji.charAt(offset + 3);
                                    if (c >= 0xDDE6 && c <= 0xDDFF) {
                                        return 4;
                                    }
                                }
                            }
                        }
                        return 2;
                    }
                }
            }
        }
        return -1;
    }
}
