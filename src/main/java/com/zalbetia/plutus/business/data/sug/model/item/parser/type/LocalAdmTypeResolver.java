/*
 * Resolver that returns TYPE_LOCAL_ADM only when the JSON has a direct_nav_keywords key, whatever
 * its value. Otherwise it returns null, so TypedSugParser also returns null.
 */
package com.zalbetia.plutus.business.data.sug.model.item.parser.type;

import com.zalbetia.plutus.business.data.sug.model.item.parser.type.SugTypeRouter.SugType;

import org.json.JSONObject;

public final class LocalAdmTypeResolver implements Converter<JSONObject, SugType> {
    @Override
    public final SugType convert(JSONObject input) {
        if (input.has("direct_nav_keywords")) {
            return SugType.TYPE_LOCAL_ADM;
        } else {
            return null;
        }
    }
}
