/*
 * URL suggestion that also parses the same JSON into a SugItem. It hides itself unless the app
 * named by that item's package is installed and a URL is present.
 */
package com.zalbetia.plutus.business.data.sug.model.item;

import android.text.TextUtils;

import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.business.data.BusinessData;
import com.zalbetia.plutus.business.data.sug.model.SugItem;
import com.zalbetia.plutus.business.data.sug.model.item.parser.type.SugTypeRouter;

import org.json.JSONObject;

public final class WebUnionSug extends UrlSug {
    private boolean checked;
    private boolean appInstalled;
    /**
     * Filled by parse from the same JSON object as the URL fields. Its packageName drives the
     * install check in shouldHide, and WebUnionSugRunnable hands it to SugClientTracker.
     */
    public SugItem info;

    public WebUnionSug(SugTypeRouter.SugType type) {
        super(type);
    }

    @Override
    public final void parse(JSONObject object) {
        super.parse(object);
        info = new SugItem();
        info.parse(object);
    }

    public final boolean shouldHide() {
        // Without info, appInstalled keeps its current value, which starts as false.
        if (!checked) {
            if (info != null) {
                appInstalled = BusinessData.isAppInstalled(BusinessGlobals.application, info.packageName);
            }
        }
        // An empty url always hides the item, whatever appInstalled holds.
        return !appInstalled || TextUtils.isEmpty(url);
    }
}
