/*
 * Suggestion item with a navigation label and an impression URL. parse fills both after the base
 * fields, and trackImpression sends a GET to the formatted impression URL when one is present.
 */
package com.zalbetia.plutus.business.data.sug.model.item;

import android.text.TextUtils;

import com.baidu.simeji.annotations.NoProguard;
import com.baidu.simeji.common.network.NetworkUtils;
import com.zalbetia.plutus.business.data.sug.InputConnectionHelper;
import com.zalbetia.plutus.business.data.sug.model.item.parser.type.SugTypeRouter;

import org.json.JSONObject;

@NoProguard
public class NavigationSug extends SugBase implements Trackable {
    public String navLabel;
    public String impressionUrl;

    public NavigationSug(SugTypeRouter.SugType type) {
        super(type);
    }

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        // A missing nav_label becomes the string "0"; a missing impression_url becomes optString's
        // empty default.
        navLabel = object.optString("nav_label", "0");
        impressionUrl = object.optString("impression_url");
    }

    @Override
    public void trackImpression() {
        // An empty impression URL sends no request at all.
        if (!TextUtils.isEmpty(impressionUrl)) {
            NetworkUtils.get(InputConnectionHelper.formatUrl(impressionUrl));
        }
    }
}
