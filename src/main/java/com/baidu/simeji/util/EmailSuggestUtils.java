/*
 * Keeps an ordered map from email domain suffixes to usage counts and turns it into a suggestion
 * dictionary. When the map is empty, getEmailSuggestions fills it from main-process preferences,
 * or from the built-in suffix list if nothing is stored. recordEmailUsage moves a used suffix to
 * the front, saveEmailCounts writes the map back as JSON, and lastIndex is shared state that reset
 * clears.
 */
package com.baidu.simeji.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.alredor.preferences.MultiPreferenceCache;
import com.appcontext.AppContextProvider;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EmailSuggestUtils {

    public static int lastIndex = -1;

    /**
     * Called when an email field starts: no suffix has been picked in it yet.
     */
    public static void reset() {
        lastIndex = -1;
    }

    private static final String[] EMAIL_SUFFIXES = new String[]{"@gmail.com", "@hotmail.com", "@msn.com", "@yahoo.com", "@aol.com",
            "@live.com", "@inbox.com", "@aim.com", "@mail.com", "@walla.com", "@netzero.net", "@twcny.rr.com", "@verizon.net", "@mondis" +
            ".com", "@sourcesexpert.com", "@comcast.net"};

    /**
     * Insertion order is the suggestion order, so the first key is offered first.
     */
    private static LinkedHashMap<String, Double> emailCounts = new LinkedHashMap<>();

    public static com.android.inputmethod.latin.Dictionary getEmailSuggestions() {
        ArrayList<com.android.inputmethod.latin.Dictionary.DictionaryWord> words = new ArrayList<>();

        if (emailCounts != null && emailCounts.size() == 0) {
            loadEmailCounts();
        }

        for (Map.Entry<String, Double> entry : emailCounts.entrySet()) {
            // Counts are not passed on; every word gets the same fixed arguments, and only the
            // map's order sets the list's order.
            words.add(new com.android.inputmethod.latin.Dictionary.DictionaryWord(entry.getKey(), 0, 13, null, -1, -1, 0));
        }

        return new com.android.inputmethod.latin.Dictionary(words, false, false, 8);
    }

    /**
     * email must already be a key; its count goes up by one. For example, {a:0, b:2, c:1} with c
     * used becomes {c:2, a:0, b:2}.
     */
    public static void recordEmailUsage(String email) {
        LinkedHashMap<String, Double> emailMap = new LinkedHashMap<>();
        double count = emailCounts.get(email);
        count += 1;
        // Removing and re-adding puts the email last, so the loop below copies every other entry
        // and stops when it reaches it.
        emailCounts.remove(email);

        emailCounts.put(email, count);

        // Most recently used suffix goes first, followed by the rest in their old order
        emailMap.put(email, count);
        for (Map.Entry<String, Double> entry : emailCounts.entrySet()) {
            if (TextUtils.equals(entry.getKey(), email)) {
                break;
            }
            emailMap.put(entry.getKey(), entry.getValue());
        }

        emailCounts = emailMap;
    }

    public static void saveEmailCounts() {
        Gson gson = new Gson();
        String json = gson.toJson(emailCounts, LinkedHashMap.class);
        MainProcessPreference.putString(AppContextProvider.Holder.getInstance().getContext(), "key_email_suggest_array", json);
    }

    public static void loadEmailCounts() {
        Gson gson = new Gson();
        Context context = AppContextProvider.Holder.getInstance().getContext();
        MainProcessPreference.ensureMainProcess(context);
        String json = MultiPreferenceCache.getString(context, "AlredorMainProcesspreference", "key_email_suggest_array", null);
        if (!TextUtils.isEmpty(json)) {
            // The stored map replaces the current one entirely; the built-in list is used only
            // when nothing is stored.
            emailCounts = gson.fromJson(json, LinkedHashMap.class);
        } else {
            for (int i = 0; i < EMAIL_SUFFIXES.length; i++) {
                emailCounts.put(EMAIL_SUFFIXES[i], 0d);
            }
        }
    }
}
