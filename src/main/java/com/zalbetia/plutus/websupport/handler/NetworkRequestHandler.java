/*
 * Runs HTTP requests for the web page in the background and passes the response body back to it.
 * handle reads the URL, method, params and headers from the message's "content" object. It submits
 * a POST with the params or a GET with the headers through Task2.callInBackground and returns at
 * once. When the request finishes, sendResponse wraps the body as a reply tagged with the
 * request's name and id. A missing content object, an empty method or any method other than post
 * or get sends nothing.
 */
package com.zalbetia.plutus.websupport.handler;

import android.text.TextUtils;

import com.baidu.global.lib.task.Task2;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.util.DebugLog;
import com.zalbetia.plutus.business.data.BusinessData;
import com.zalbetia.plutus.websupport.PandoraWebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkRequestHandler extends MessageHandler {

    @Override
    public final void handle(final PandoraWebView view, final JSONObject jsonObj) {
        DebugLog.d("RequestMessage: " + jsonObj);

        final JSONObject jsonContent = jsonObj.optJSONObject("content");
        if(jsonContent == null){
            DebugLog.d("Request content can not be null");
            return;
        }

        final int requestId = jsonObj.optInt("requestId", -1);
        final String name = jsonObj.optString("name");
        final String url = jsonContent.optString("url");
        String rawMethod = jsonContent.optString("method");
        if(TextUtils.isEmpty(rawMethod)){
            return;
        }
        String method = rawMethod.toLowerCase();
        // Absent "params" or "headers" objects become null maps. POST uses only the params and GET
        // only the headers.
        final HashMap<String, String> params = toStringMap(jsonContent.optJSONObject("params"));
        final HashMap<String, String> headers = toStringMap(jsonContent.optJSONObject("headers"));
        // The method is matched case-insensitively, so "POST" and "post" both take this branch.
        if (method.toLowerCase().equals("post")) {
            Task2.callInBackground(new Callable<Object>() {
                @Override
                public Object call() throws JSONException {
                    String response = NetworkUtils.post(url, params);
                    sendResponse(response, name, requestId, view);
                    return null;
                }
            });
        } else if(method.equals("get")) {
            Task2.callInBackground(new Callable<Object>() {
                @Override
                public Object call() throws JSONException {

                    // 220078 marks the start of each GET; then 220079 records a null body and
                    // 220080 a non-null one.
                    BusinessData.logEvent(220078, null);
                    String response = NetworkUtils.get(url, headers);
                    if (response == null) {
                        BusinessData.logEvent(220079, null);
                    }else  {
                        BusinessData.logEvent(220080, null);

                    }
                    sendResponse(response, name, requestId, view);
                    return null;
                }
            });
        }
        // Logged right after the task is submitted, usually before the request completes.
        DebugLog.d("RequestMessage", "请求url: " + url);
    }

    /**
     * Every value is read with optString, so nested objects or numbers arrive as their string
     * form.
     */
    private static HashMap<String, String> toStringMap(final JSONObject json){
        HashMap<String, String> map = new HashMap<>();
        if(json == null){
            return null;
        }

        Iterator<String> it = json.keys();
        while (it.hasNext()){
            String key = it.next();
            map.put(key, json.optString(key));
        }
        return map;
    }

    /**
     * Called on the background thread. An empty or null body is replaced with a fixed info object.
     * The body must parse as a JSON object, or the JSONException leaves the Callable and no reply
     * is sent.
     */
    private void sendResponse(String response, String name, int requestId, PandoraWebView view) throws JSONException {
        if (TextUtils.isEmpty(response)) {
            response = "{\"info\": \"server return is null.\"}";
        }
        JSONObject jsonObject = new JSONObject(response);
        // These keys overwrite any the server sent with the same names, and "content" holds the
        // raw body text. For example, body {"a":1} with id 7 gives a, name, responseId 7 and
        // content "{\"a\":1}".
        jsonObject.put("name", name);
        jsonObject.put("responseId", requestId);
        jsonObject.put("content", response);
        respond(view, jsonObject);
    }

}
