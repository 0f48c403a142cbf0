/*
 * Classifies characters and strings as emoji by UTF-16 char values and code point ranges.
 * isEmojiCodePoint is the one classifier behind containsEmoji and isMixedEmoji, which walk strings
 * one char index at a time; getCodePointCount and getEmojiLength instead measure how many chars a
 * sequence occupies from its leading chars.
 */
package com.lantavel.core.ime.api.view.emoji.util;

import android.text.TextUtils;
import android.util.SparseArray;

public final class EmojiSkinTone {
  static SparseArray<String> skinToneMap;

  /**
   * Returns 1 for a single matching first char, -1 for an empty string or no match. A high
   * surrogate 0xd83c..0xd83e then a low surrogate gives 2, or 3 when char three is 0x200d, or 4
   * when chars three and four are 0xd83c and 0xdde6..0xddff.
   */
  public static int getCodePointCount(String emojiText) {
    int len = emojiText.length();
    if (len > 0) {
      int ch = emojiText.charAt(0);
      if (ch == 0x00a9 || ch == 0x00ae) {
        return 1;
      }
      if (ch >= 0x2000 && ch <= 0x32ff) {
        return 1;
      }
      if (ch >= 0xd83c && ch <= 0xd83e) {
        if (1 < len) {
          ch = emojiText.charAt(1);
          if (ch >= 0xdc00 && ch <= 0xdfff) {
            if (2 < len) {
              ch = emojiText.charAt(2);
              if (ch == 0x200d) {
                return 3;
              }
              if (ch == 0xd83c && 3 < len) {
                ch = emojiText.charAt(3);
                if (ch >= 0xdde6 && ch <= 0xddff) {
                  return 4;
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

  /**
   * Steps by char, not code point, so at a low surrogate codePointAt returns that surrogate's own
   * value, which isEmojiCodePoint also accepts.
   */
  public static boolean containsEmoji(CharSequence source) {
    if (TextUtils.isEmpty(source)) {
      return false;
    }
    String text = source.toString();
    for (int index = 0; index < text.length(); index++) {
      if (EmojiSkinTone.isEmojiCodePoint(text.codePointAt(index))) {
        return true;
      }
    }
    return false;
  }

  /**
   * True only when some char position is emoji and another is not; both halves of a surrogate pair
   * count as emoji, so "a" plus one pair gives true, the pair alone false.
   */
  public static boolean isMixedEmoji(String text) {
    boolean hasEmoji = false;
    boolean hasText = false;
    if (TextUtils.isEmpty(text)) {
      return false;
    }
    int index = 0;
    do {
      if (index >= text.length()) break;
      if (EmojiSkinTone.isEmojiCodePoint(text.codePointAt(index))) {
        hasEmoji = true;
      } else {
        hasText = true;
      }
      ++index;
    } while (true);
    if (hasEmoji && hasText) {
      return true;
    }
    return false;
  }

  /**
   * For c in the modifier range, a toFind of "ab" is shorter than 3, so len becomes 2 and the
   * result is 4; a longer toFind gives 4 if the code point before index length-2 is supplementary,
   * else 3. Other supplementary c give 2, the rest 1.
   */
  public static int getEmojiLength(int c, CharSequence toFind) {
    int len = 1;
    // Skin tone modifier (U+1F3FB..U+1F3FF)
    if (c >= 127995 && c <= 127999) {
      if (TextUtils.isEmpty(toFind) || toFind.length() < 3
          || Character.isSupplementaryCodePoint(Character.codePointBefore(toFind, toFind.length() - 2))) {
        len = 2;
      }
      return len + 2;
    }
    if (Character.isSupplementaryCodePoint(c)) {
      return 2;
    }
    return len;
  }

  /**
   * Each test returns on its own, so order doesn't matter; every code point from 65536 up and
   * every surrogate value 55296..57343 counts as emoji.
   */
  public static boolean isEmojiCodePoint(int codePoint) {
    if (codePoint >= 9728 && codePoint <= 10175) {
      return true;
    }
    if (codePoint == 12349) {
      return true;
    }
    if (codePoint == 8265) {
      return true;
    }
    if (codePoint == 8252) {
      return true;
    }
    if (codePoint >= 8192 && codePoint <= 8207) {
      return true;
    }
    if (codePoint >= 8232 && codePoint <= 8239) {
      return true;
    }
    if (codePoint == 8287) {
      return true;
    }
    if (codePoint == 8419) {
      return true;
    }
    if (codePoint >= 8293 && codePoint <= 8303) {
      return true;
    }
    if (codePoint >= 8448 && codePoint <= 8527) {
      return true;
    }
    if (codePoint >= 8960 && codePoint <= 9215) {
      return true;
    }
    if (codePoint >= 9632 && codePoint <= 9727) {
      return true;
    }
    if (codePoint >= 11008 && codePoint <= 11263) {
      return true;
    }
    if (codePoint >= 10496 && codePoint <= 10623) {
      return true;
    }
    if (codePoint >= 12800 && codePoint <= 13055) {
      return true;
    }
    if (codePoint >= 55296 && codePoint <= 57343) {
      return true;
    }
    if (codePoint >= 57344 && codePoint <= 63743) {
      return true;
    }
    if (codePoint >= 65024 && codePoint <= 65039) {
      return true;
    }
    if (codePoint >= 65536) {
      return true;
    }
    return false;
  }

  static {
    // Keys 2 through 6 each map to a two-char surrogate-pair string.
    EmojiSkinTone.skinToneMap = new SparseArray<>();
    EmojiSkinTone.skinToneMap.put(2, "\ud83c\udffb");
    EmojiSkinTone.skinToneMap.put(3, "\ud83c\udffc");
    EmojiSkinTone.skinToneMap.put(4, "\ud83c\udffd");
    EmojiSkinTone.skinToneMap.put(5, "\ud83c\udffe");
    EmojiSkinTone.skinToneMap.put(6, "\ud83c\udfff");
  }
}
