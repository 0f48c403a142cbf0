package com.zalbetia.plutus.business.data.sug.model.item;

import com.zalbetia.plutus.business.data.sug.model.item.parser.type.SugTypeRouter;

import org.json.JSONObject;

/**
 * A suggestion that opens a url.
 */
public class UrlSug extends SugBase {
    public String url;

    public UrlSug(SugTypeRouter.SugType type) {
        super(type);
    }

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        url = object.optString("url");
    }

    public String getUrl() {
        return url;
    }
}
