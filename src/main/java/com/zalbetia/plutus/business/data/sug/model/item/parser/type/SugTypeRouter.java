/*
 * Wraps the resolver that TypedSugParser asks to classify each JSON object, and defines the set of
 * suggestion types that resolvers can return.
 */
package com.zalbetia.plutus.business.data.sug.model.item.parser.type;

import org.json.JSONObject;

public final class SugTypeRouter {

    /**
     * May be null; TypedSugParser then returns null for every input.
     */
    public Converter<JSONObject, SugType> resolver;

    public SugTypeRouter(Converter<JSONObject, SugType> resolver) {
        this.resolver = resolver;
    }

    public enum SugType {
        TYPE_WEBSITE,
        TYPE_ADM,
        TYPE_PRODUCT,
        TYPE_SEARCH,
        TYPE_NAVIGATION,
        TYPE_WEBUNION,
        TYPE_WEBUNION_PRE,
        TYPE_LOCAL_ADM,
        TYPE_LOCAL_CRETIO,
        TYPE_ADM_SUGGEST,
        TYPE_MIXTURE_WEB,
        TYPE_MIXTURE_PRODUCT,
        TYPE_ALI_PRODUCT,
        TYPE_ALI_CATEGORY,
        TYPE_CHANGE_ENGINE,    // 特殊类型，用于切换搜索引擎
    }

}
