/*
 * Asks the server to clear one user's data, then records in multi-process preferences which
 * credentials were left uncleared. clearUserData signs the access token, bduss, uuid and a
 * millisecond timestamp with an MD5 digest. It posts them with device, version, locale and channel
 * fields, and counts a JSON reply whose errno is 0 as success. After the request, whatever its
 * outcome, the three last-value keys are emptied on success or set to the passed values otherwise.
 */
package com.baidu.alredor.util;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.util.FileDigest;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClearDataHelper {

    /**
     * Does nothing for a null or empty uuid. A null token or bduss is concatenated as the text
     * null in the sign string.
     */
    public static void clearUserData(String uuid, String accessToken, String bdussEncrypted) {
        boolean result = false;
        if(!TextUtils.isEmpty(uuid)){
            try {
                long time = System.currentTimeMillis();
                // Fields are joined in the fixed order access_token, bduss, uuid, time, and the
                // constant suffix is appended before hashing. For example, token t, bduss b, uuid
                // u and time 5 give access_token=t&bduss=b&uuid=u&time=5 plus the suffix.
                String sign = "access_token=" + accessToken + "&bduss="
                        + bdussEncrypted + "&uuid=" + uuid + "&time=" + time;
                sign = sign + "SIGN_SALT_PLACEHOLDER";
                sign = FileDigest.getStringMd5(sign);

                HashMap<String, String> map = new HashMap<>();
                map.put("access_token", accessToken);
                map.put("bduss", bdussEncrypted);
                map.put("uuid", uuid);
                map.put("time", String.valueOf(time));
                map.put("sign", sign);
                map.put("device", "android");
                map.put("system_version", Build.VERSION.SDK_INT+"");
                map.put("app_version", "449");
                map.put("lang", Locale.getDefault().getLanguage());
                map.put("country", Locale.getDefault().getCountry());
                map.put("channel", App.getInstance().channel);
                String url = ServerConfig.ApiUrls.clearDataUrl;
                if(DebugLog.DEBUG){
                    DebugLog.d(TAG, "url:"+url);
                }
                String retString = NetworkUtils.post(url, map);
                if(!TextUtils.isEmpty(retString)){
                    if(DebugLog.DEBUG){
                        DebugLog.d(TAG, "result:"+retString);
                    }
                    JSONObject retJson = new JSONObject(retString);
                    // optInt yields 0 when errno is missing or not numeric, so such a reply also
                    // counts as success.
                    int errno = retJson.optInt("errno");
                    if(errno == 0){
                        result = true;
                        if(DebugLog.DEBUG){
                            DebugLog.d(TAG, "request success");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException e){
                e.printStackTrace();
            }

            AlredorMultiProcessPreference.saveStringPreference(App.getInstance().getApplicationContext(), "key_last_access_token", result? "" :accessToken);
            AlredorMultiProcessPreference.saveStringPreference(App.getInstance().getApplicationContext(), "key_last_bduss", result? "":bdussEncrypted);
            AlredorMultiProcessPreference.saveStringPreference(App.getInstance().getApplicationContext(), "key_last_user_id", result? "":uuid);
        }
    }

    private static final String TAG = "ClearDataHelper";
}
