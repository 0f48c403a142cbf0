/*
 * Callbacks for recognized voice text, cancellation, and picked suggestions.
 */
package com.baidu.simeji.voice;

public interface VoiceListener {
    void onTextRecognized(String serialNumber, String model);

    void onVoiceCancelled();

    void onSuggestionPicked(com.android.inputmethod.latin.input.SuggestedWord suggestedWord);
}
