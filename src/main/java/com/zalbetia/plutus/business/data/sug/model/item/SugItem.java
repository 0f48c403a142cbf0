package com.zalbetia.plutus.business.data.sug.model.item;

import android.text.TextUtils;

/**
 * A plain search suggestion from a suggestion response: its word, the url to open it by and
 * whether it is an ad. source tells the response format it came from (1 flat, 2 nested). Two
 * items are equal when their words are.
 */
public final class SugItem {
    public final int source;
    public String word;
    public String url;
    public boolean ad;

    public SugItem(int source) {
        this.source = source;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SugItem)) {
            return false;
        }
        return TextUtils.equals(word, ((SugItem) obj).word);
    }

    @Override
    public int hashCode() {
        return word != null ? word.hashCode() : 0;
    }
}
