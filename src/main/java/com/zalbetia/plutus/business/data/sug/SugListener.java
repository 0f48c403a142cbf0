package com.zalbetia.plutus.business.data.sug;

public interface SugListener {
    /**
     * Receives the result as a raw string.
     */
    void onSuggestions(String result);
}
