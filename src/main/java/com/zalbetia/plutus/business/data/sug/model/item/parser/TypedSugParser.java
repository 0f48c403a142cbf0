/*
 * Builds a suggestion item from JSON in two steps. First the router's resolver maps the JSON to a
 * SugType. Then a switch picks the matching class, which parses the same JSON into its fields.
 * Several types share one class, and types with no case yield null.
 */
package com.zalbetia.plutus.business.data.sug.model.item.parser;

import com.zalbetia.plutus.business.data.sug.model.item.AdmSug;
import com.zalbetia.plutus.business.data.sug.model.item.AliProductSug;
import com.zalbetia.plutus.business.data.sug.model.item.MixtureSug;
import com.zalbetia.plutus.business.data.sug.model.item.NavigationSug;
import com.zalbetia.plutus.business.data.sug.model.item.SugBase;
import com.zalbetia.plutus.business.data.sug.model.item.WebUnionSug;
import com.zalbetia.plutus.business.data.sug.model.item.parser.type.SugTypeRouter;
import com.zalbetia.plutus.business.data.sug.model.item.parser.type.SugTypeRouter.SugType;

import org.json.JSONObject;

public final class TypedSugParser extends SugParser {
    @SuppressWarnings({"unchecked", "incomplete-switch"})
    @Override
    public final <T extends SugBase> T parseSug(JSONObject json, SugTypeRouter router) {
        // If the router has no resolver, or the resolver rejects the JSON, parsing ends here with
        // null.
        SugType type = router.resolver != null ? router.resolver.convert(json) : null;
        if (type == null) {
            return null;
        }
        SugBase base = null;
        // TYPE_MIXTURE_WEB, TYPE_MIXTURE_PRODUCT, TYPE_ALI_CATEGORY and TYPE_CHANGE_ENGINE have no
        // case here, so they leave base null and return null without parsing.
        switch (type) {
            case TYPE_WEBSITE:
            case TYPE_ADM:
            case TYPE_PRODUCT:
            case TYPE_SEARCH:
                // With TagTypeResolver, tag 1 without is_pre and tags 2, 3 and 4 all end up here.
                base = new MixtureSug(type);
                break;
            case TYPE_NAVIGATION:
                base = new NavigationSug(type);
                break;
            case TYPE_WEBUNION:
            case TYPE_WEBUNION_PRE:
                base = new WebUnionSug(type);
                break;
            case TYPE_LOCAL_CRETIO:
            case TYPE_LOCAL_ADM:
                base = new AdmSug(type);
                break;
            case TYPE_ADM_SUGGEST:
                base = new AdmSug(type);
                break;
            case TYPE_ALI_PRODUCT:
                base = new AliProductSug(type);
                break;
        }
        if (base != null) {
            base.parse(json);
        }
        // Unchecked cast: if the caller's T does not match the class that was built, a
        // ClassCastException is thrown at the caller's assignment.
        return (T) base;
    }
}
