package com.zalbetia.plutus.business.data.sug.model.item;

import com.zalbetia.plutus.business.data.sug.model.item.parser.type.SugTypeRouter;

import org.json.JSONObject;

/**
 * A typed suggestion: its type and the word it shows.
 */
public class SugBase {
    public final SugTypeRouter.SugType type;
    public String word;

    public SugBase(SugTypeRouter.SugType type) {
        this.type = type;
    }

    /**
     * A missing word becomes an empty string.
     */
    public void parse(JSONObject object) {
        word = object.optString("word");
    }
}
