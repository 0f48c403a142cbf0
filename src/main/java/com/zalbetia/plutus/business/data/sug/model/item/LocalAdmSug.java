package com.zalbetia.plutus.business.data.sug.model.item;

import android.text.TextUtils;

import com.baidu.simeji.common.network.NetworkUtils;
import com.zalbetia.plutus.business.data.sug.InputConnectionHelper;
import com.zalbetia.plutus.business.data.sug.model.item.parser.type.SugTypeRouter;

import org.json.JSONObject;

/**
 * URL suggestion of the local ad types, reporting an impression when it is shown.
 */
public final class LocalAdmSug extends UrlSug implements Trackable {
    public String subtitle;
    public String impressionUrl;

    public LocalAdmSug(SugTypeRouter.SugType type) {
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
}
