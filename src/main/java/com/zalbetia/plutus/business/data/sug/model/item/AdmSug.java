/*
 * Suggestion item that holds a URL plus a subtitle, an impression URL and an ad type. It fills
 * these fields from a JSON object, sends a GET to the formatted impression URL when asked to
 * track, and passes its URL through InputConnectionHelper only when admType is "adm".
 */
package com.zalbetia.plutus.business.data.sug.model.item;

import android.text.TextUtils;

import com.baidu.simeji.common.network.NetworkUtils;
import com.zalbetia.plutus.business.data.sug.InputConnectionHelper;
import com.zalbetia.plutus.business.data.sug.model.item.parser.type.SugTypeRouter;

import org.json.JSONObject;

public final class AdmSug extends UrlSug implements Trackable {
    public String subtitle;
    public String impressionUrl;
    /**
     * parse does not read this field, so unless something else sets it, getUrl returns url
     * unchanged.
     */
    public String admType;

    public AdmSug(SugTypeRouter.SugType type) {
        super(type);
    }

    @Override
    public final void parse(JSONObject object) {
        super.parse(object);
        impressionUrl = object.optString("impression_url");
        subtitle = object.optString("subtitle");
    }

    @Override
    public final void trackImpression() {
        if (!TextUtils.isEmpty(impressionUrl)) {
            NetworkUtils.get(InputConnectionHelper.formatUrl(impressionUrl));
        }
    }

    @Override
    public final String getUrl() {
        if ("adm".equals(admType)) {
            // For the "adm" type, an empty or null url gives an empty string instead of a
            // formatted one.
            return TextUtils.isEmpty(url) ? "" : InputConnectionHelper.formatUrl(url);
        }
        return url;
    }
}
