package com.baidu.alredor.util;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.SuggestedWords.SuggestedWordInfo;

import java.util.ArrayList;

public final class UrlDictionaries {

  private static final String[] prefixes = {"www.", "https", "https://"};

  private static final String[] suffixes = {".com", ".net", ".org", ".edu", ".info", ".int", ".gov", ".us", ".ca", ".in", ".br"};

  private static ArrayList<SuggestedWordInfo> prefixWords = new ArrayList<SuggestedWordInfo>();
  private static ArrayList<SuggestedWordInfo> suffixWords = new ArrayList<SuggestedWordInfo>();

  public static boolean enabled = false;

  // 0 gives the URL prefixes, 1 the domain suffixes
  public static SuggestedWords getDictionary(int codepoint) {
    switch (codepoint) {
      case 0:
        // The list is filled on the first request and kept in a static field, so later calls reuse
        // the same entries instead of adding duplicates.
        if (prefixWords.size() == 0) {
          for (int i = 0; i < prefixes.length; i++) {
            prefixWords.add(new SuggestedWordInfo(prefixes[i], 0, 14, null, -1, -1, 0));
          }
        }
        return new SuggestedWords(prefixWords, null, null, false, false, false, 9, -1);
      case 1:
        // The suffixes are filled lazily in the same way; each call returns a new SuggestedWords
        // over the one shared static list.
        if (suffixWords.size() == 0) {
          for (int i = 0; i < suffixes.length; i++) {
            suffixWords
                .add(new SuggestedWordInfo(suffixes[i], 0, 15, null, -1, -1, 0));
          }
        }
        return new SuggestedWords(suffixWords, null, null, false, false, false, 10, -1);
      default:
        return SuggestedWords.EMPTY;
    }
  }
}
