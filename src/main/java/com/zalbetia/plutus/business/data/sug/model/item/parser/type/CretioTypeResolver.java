/*
 * Resolver that ignores its input and always returns TYPE_LOCAL_CRETIO, so TypedSugParser builds
 * an AdmSug for every object.
 */
package com.zalbetia.plutus.business.data.sug.model.item.parser.type;

import com.zalbetia.plutus.business.data.sug.model.item.parser.type.SugTypeRouter.SugType;

import org.json.JSONObject;

public final class CretioTypeResolver implements Converter<JSONObject, SugType> {
    @Override
    public final SugType convert(JSONObject input) {
        return SugType.TYPE_LOCAL_CRETIO;
    }
}
