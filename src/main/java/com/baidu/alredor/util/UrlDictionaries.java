package com.baidu.alredor.util;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.Dictionary.DictionaryWord;

import java.util.ArrayList;

public final class UrlDictionaries {

  private static final String[] prefixes = {"www.", "https", "https://"};

  private static final String[] suffixes = {".com", ".net", ".org", ".edu", ".info", ".int", ".gov", ".us", ".ca", ".in", ".br"};

  private static ArrayList<DictionaryWord> prefixWords = new ArrayList<DictionaryWord>();
  private static ArrayList<DictionaryWord> suffixWords = new ArrayList<DictionaryWord>();

  public static boolean enabled = false;

  // 0 gives the URL prefixes, 1 the domain suffixes
  public static Dictionary getDictionary(int kind) {
    switch (kind) {
      case 0:
        // The list is filled on the first request and kept in a static field, so later calls reuse
        // the same entries instead of adding duplicates.
        if (prefixWords.size() == 0) {
          for (int i = 0; i < prefixes.length; i++) {
            prefixWords.add(new DictionaryWord(prefixes[i], 0, 14, null, -1, -1, 0));
          }
        }
        return new Dictionary(prefixWords, false, false, 9);
      case 1:
        // The suffixes are filled lazily in the same way; each call returns a new Dictionary
        // over the one shared static list.
        if (suffixWords.size() == 0) {
          for (int i = 0; i < suffixes.length; i++) {
            suffixWords
                .add(new DictionaryWord(suffixes[i], 0, 15, null, -1, -1, 0));
          }
        }
        return new Dictionary(suffixWords, false, false, 10);
      default:
        return Dictionary.EMPTY;
    }
  }
}
