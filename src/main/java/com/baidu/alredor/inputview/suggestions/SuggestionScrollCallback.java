/*
 * Single-method callback that SuggestionLineAdapter hands to every line view it binds.
 */
package com.baidu.alredor.inputview.suggestions;

public interface SuggestionScrollCallback {
    void onScrolled();
}
