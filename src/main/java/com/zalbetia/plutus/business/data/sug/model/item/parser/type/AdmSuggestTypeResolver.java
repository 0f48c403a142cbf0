/*
 * Resolver that ignores its input and always returns TYPE_ADM_SUGGEST, which TypedSugParser turns
 * into an AdmSug.
 */
package com.zalbetia.plutus.business.data.sug.model.item.parser.type;

import com.zalbetia.plutus.business.data.sug.model.item.parser.type.SugTypeRouter.SugType;

import org.json.JSONObject;

public final class AdmSuggestTypeResolver implements Converter<JSONObject, SugType> {
    @Override
    public final SugType convert(JSONObject object) {
        return SugType.TYPE_ADM_SUGGEST;
    }
}
