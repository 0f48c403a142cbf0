/*
 * Fills a URL template's two path placeholders with country and language when the area is RU, and
 * removes them otherwise.
 */
package com.baidu.alredor.util;

import android.text.TextUtils;

import java.util.Locale;
import com.baidu.simeji.util.AreaUtils;

public final class UrlUtils {
    public static String formatWebUrl(String webUrl){
        if (TextUtils.isEmpty(webUrl)) {
            return "";
        }
        String country = AreaUtils.getAreaCountry();
        String lang = Locale.getDefault().getLanguage();
        // Example: ".../%1$s/%2$s/x" with area RU and language de gives ".../RU/en/x"; with area
        // US it gives ".../x". Only the language ru is kept as is.
        if("RU".equalsIgnoreCase(country)){
            if(TextUtils.equals(lang, "ru")){
                lang = "ru";
            }else {
                lang = "en";
            }
            webUrl = String.format(webUrl, country, lang);
        }else {
            webUrl = webUrl.replaceAll("/%1\\$s/%2\\$s", "");
        }
        if(DebugLog.DEBUG){
            DebugLog.d("URLUtils", "webUrl:"+webUrl);
        }
        return webUrl;
    }
}
