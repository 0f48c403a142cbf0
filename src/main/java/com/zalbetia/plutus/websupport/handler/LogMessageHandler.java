/*
 * Turns logging messages from the web page into statistics and upload entries. A message with no
 * "action" is a commit event: it is logged through BusinessData.logEvent and acknowledged with a
 * true reply. The named actions reply with nothing and record suggestion impressions, clicks or
 * request state through SugStatistics, LogUploader and BusinessData.logMetric. buildSessionPayload
 * and buildSugPayload build the JSON bodies for those uploads from BusinessGlobals fields,
 * BusinessData orders and the session router. Any exception inside the action switch is printed
 * and swallowed.
 */
package com.zalbetia.plutus.websupport.handler;

import android.text.TextUtils;

import com.baidu.alredor.util.DebugLog;
import com.facemoji.router.RouterManager;
import com.facemoji.router.keyboard.ISessionRouter;
import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.business.data.BusinessData;
import com.zalbetia.plutus.util.LogUploader;
import com.zalbetia.plutus.util.SugStatistics;
import com.zalbetia.plutus.websupport.PandoraWebView;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogMessageHandler extends MessageHandler {

    @Override
    public final void handle(PandoraWebView view, final JSONObject jsonObj) throws JSONException {
        final JSONObject jsonContent = jsonObj.optJSONObject("content");
        if (jsonContent == null) {
            DebugLog.d("LogMessageHandler content can not be null");
            return;
        }

        int requestId = jsonObj.optInt("requestId", -1);
        DebugLog.d("LogMessageHandler", jsonContent.toString());
        String sug = jsonContent.optString("name");
        // "key" is read here as a string and again below as an int for the type 1 event.
        String inputQuery = jsonContent.optString("key");
        String action = jsonContent.optString("action");
        String sugType = jsonContent.optString("sugType");
        String prefix = jsonContent.optString("prefix");
        if (TextUtils.isEmpty(action)) {
            // no action: log the commit event and acknowledge it
            if (jsonContent.optInt("type") == 1) {
                // The event id is offset from 280000 by the integer "key"; a key of 5 logs event
                // 280005 with the suggestion text.
                BusinessData.logEvent(jsonContent.optInt("key") + 280000, sug);
            }

            // Pairs the suggestion with the typed query, e.g. name "hello" and key "he" gives
            // "hello_@_he".
            BusinessData.logEvent(220167, sug + "_@_" + inputQuery);
            JSONObject response = new JSONObject();
            response.put("name", jsonObj.get("name"));
            response.put("responseId", requestId);
            response.put("content", true);
            respond(view, response);
            return;
        }

        try {
            // An action not listed here falls through with no log and no reply.
            switch (action) {
                case "logSugImp":
                    if (TextUtils.isEmpty(sug)) {
                        break;
                    }
                    SugStatistics.recordSugImp(sug, prefix);

                    // The field holds ';'-joined words, and one upload entry is built per word. A
                    // string made only of separators, such as ";;", splits into zero elements and
                    // is skipped after the statistics call.
                    String[] sugList = sug.split(";");
                    if (sugList.length == 0) {
                        break;
                    }

                    for (String sugWord : sugList) {
                        String sugContent = buildSessionPayload(sugWord, prefix);
                        String msg = LogUploader.buildEntry("h5SugImp", sugContent);
                        LogUploader.getInstance().upload(msg);
                    }
                    break;
                // A click carries a single suggestion, so the field is not split. The upload is
                // tagged "googleSugClick", the same tag the Google click path uses.
                case "logSugClick": {
                    if (TextUtils.isEmpty(sug)) {
                        break;
                    }
                    SugStatistics.recordSugClick(sug, prefix);
                    String sugContent = buildSessionPayload(sug, prefix);
                    String msg = LogUploader.buildEntry("h5SugClick", sugContent);
                    LogUploader.getInstance().upload("googleSugClick", msg);
                    break;
                }
                case "logGoogleImp": {
                    if (TextUtils.isEmpty(sug)) {
                        break;
                    }
                    SugStatistics.recordGoogleSugImp(sug, prefix, sugType);

                    String[] sugWords = sug.split(";");
                    if (sugWords.length == 0) {
                        break;
                    }

                    for (String sugWord : sugWords) {
                        // Unlike session impressions, each entry also carries the sugType and puts
                        // the word under "sug".
                        String sugContent = buildSugPayload(sugType, sugWord, prefix);
                        String msg = LogUploader.buildEntry("h5GoogleSugImp", sugContent);
                        LogUploader.getInstance().upload(msg);
                    }
                    break;
                }
                case "logGoogleClick": {
                    if (TextUtils.isEmpty(sug)) {
                        break;
                    }
                    SugStatistics.recordGoogleSugClick(sug, prefix, sugType);

                    String sugContent = buildSugPayload(sugType, sug, prefix);
                    String msg = LogUploader.buildEntry("h5GoogleSugClick", sugContent);
                    LogUploader.getInstance().upload("googleSugClick", msg);
                    break;
                }
                case "logRequestState": {
                    // expects three ';'-separated fields
                    if (TextUtils.isEmpty(sug)) {
                        break;
                    }
                    String[] data = sug.split(";");
                    // String.split drops trailing empty fields, so "a;;" yields one element and is
                    // skipped, as is any count other than three.
                    if (data.length != 3) {
                        break;
                    }
                    // State "1" with a result of "2" or "3" counts as an impression with empty
                    // suggestion and prefix.
                    if (data[1].equals("1") && (data[2].equals("2") || data[2].equals("3"))) {
                        SugStatistics.recordSugImp("", "");

                    }
                    // For "q;1;2" the metric reads "q|1|2|", then the product, the host channel
                    // and a closing "|h5", all '|'-separated.
                    BusinessData.logMetric(220188,
                            data[0] + "|" + data[1] + "|" + data[2] + "|" + (String) BusinessData.invokeOrder("plutus_order_get_product")
                                    + "|" + (String) BusinessData.invokeOrder("plutus_order_get_host_channel") + "|h5");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The suggestion word is sent as "session_id". A missing host source name logs event 120053
     * and is sent as an empty string. If a put fails, the JSONException is printed and the fields
     * added so far are returned.
     */
    private static String buildSessionPayload(String sug, String prefix) {
        if (BusinessGlobals.sourceName == null) {
            BusinessData.logEvent(120053, null);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hostApp", BusinessGlobals.sourceName == null ? "" : BusinessGlobals.sourceName);
            jsonObject.put("prefix", prefix);
            jsonObject.put("timestamp", System.currentTimeMillis());
            jsonObject.put("app_version", BusinessGlobals.protocolVersion);
            jsonObject.put("session_id", sug);
            String product = (String) BusinessData.invokeOrder("plutus_order_get_product");
            String hostChannel = (String) BusinessData.invokeOrder("plutus_order_get_host_channel");
            jsonObject.put("product", product);
            jsonObject.put("channel", hostChannel);
            ISessionRouter sessionRouter = RouterManager.getInstance().getSessionRouter();
            if (sessionRouter != null) {
                // Without a session router the uid is an empty string.
                jsonObject.put("uid", sessionRouter.getSessionKey());
            } else {
                jsonObject.put("uid", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Builds the same fields as buildSessionPayload except "session_id", adding the suggestion
     * type under "sugType" and the word under "sug".
     */
    private static String buildSugPayload(String type, String sug, String prefix) {
        if (BusinessGlobals.sourceName == null) {
            BusinessData.logEvent(120053, null);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sugType", type);
            jsonObject.put("hostApp", BusinessGlobals.sourceName == null ? "" : BusinessGlobals.sourceName);
            jsonObject.put("sug", sug);
            jsonObject.put("prefix", prefix);
            jsonObject.put("timestamp", System.currentTimeMillis());
            jsonObject.put("app_version", BusinessGlobals.protocolVersion);
            String product = (String) BusinessData.invokeOrder("plutus_order_get_product");
            String hostChannel = (String) BusinessData.invokeOrder("plutus_order_get_host_channel");
            jsonObject.put("product", product);
            jsonObject.put("channel", hostChannel);
            ISessionRouter sessionRouter = RouterManager.getInstance().getSessionRouter();
            if (sessionRouter != null) {
                jsonObject.put("uid", sessionRouter.getSessionKey());
            } else {
                jsonObject.put("uid", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
