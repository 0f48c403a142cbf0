/*
 * Classifies a suggestion by its numeric tag field and uses is_pre to split tags 1 and 5 into two
 * types each. Any other tag, or a missing one, gives null.
 */
package com.zalbetia.plutus.business.data.sug.model.item.parser.type;

import com.zalbetia.plutus.business.data.sug.model.item.parser.type.SugTypeRouter.SugType;

import org.json.JSONObject;

public final class TagTypeResolver implements Converter<JSONObject, SugType> {
    @Override
    public final SugType convert(JSONObject json) {
        SugType type = null;
        // A missing tag reads as -1 and falls to the default case.
        switch (json.optInt("tag", -1)) {
            case 1:
                // Tag 1 with is_pre 1 gives TYPE_NAVIGATION, which becomes a NavigationSug. With
                // is_pre 0 or absent it gives TYPE_WEBSITE, which becomes a MixtureSug.
                type = isPre(json) ? SugType.TYPE_NAVIGATION : SugType.TYPE_WEBSITE;
                break;
            case 2:
                type = SugType.TYPE_ADM;
                break;
            case 3:
                type = SugType.TYPE_PRODUCT;
                break;
            case 4:
                type = SugType.TYPE_SEARCH;
                break;
            case 5:
                type = isPre(json) ? SugType.TYPE_WEBUNION_PRE : SugType.TYPE_WEBUNION;
                break;
            case 6:
                type = SugType.TYPE_ALI_PRODUCT;
                break;
            default:
                type = null;
                break;
        }
        return type;
    }

    private static boolean isPre(JSONObject json) {
        // Only the value 1 counts as pre; a missing key reads as 0.
        return 1 == json.optInt("is_pre", 0);
    }
}
