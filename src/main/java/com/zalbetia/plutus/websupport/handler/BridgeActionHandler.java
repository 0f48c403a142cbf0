/*
 * Dispatches bridge requests from the web page on the "action" field of the message's "content"
 * object. Each action either updates the shared WebSupportState flags and heights, forwards a
 * named order through BusinessData.invokeOrder, or reads editor text or screen metrics. Query
 * actions reply through respond with the request's "name", its "requestId" echoed as "responseId",
 * and the result as "content". setExtViewHeight, hookInput, returnToKeyboard, dismissKeyboard,
 * input and inputAndEnter send no reply, and an unknown action is answered with "no such action".
 */
package com.zalbetia.plutus.websupport.handler;

import android.text.TextUtils;

import com.baidu.alredor.util.DebugLog;
import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.business.data.BusinessData;
import com.zalbetia.plutus.business.data.sug.InputConnectionHelper;
import com.zalbetia.plutus.websupport.PandoraWebView;
import com.zalbetia.plutus.websupport.WebSupportState;

import org.json.JSONException;
import org.json.JSONObject;

public final class BridgeActionHandler extends MessageHandler {

    @Override
    public final void handle(final PandoraWebView view, final JSONObject jsonObj) throws JSONException {
        DebugLog.d("RequestMessage: " + jsonObj);

        final JSONObject jsonContent = jsonObj.optJSONObject("content");
        // A message without a "content" object is dropped with no reply.
        if(jsonContent == null){
            DebugLog.d("Request content can not be null");
            return;
        }

        // A missing requestId becomes -1 and is still echoed back, so the page gets a reply it
        // cannot match to a request.
        int requestId = jsonObj.optInt("requestId", -1);
        String action = jsonContent.optString("action");
        // Only the "type" action fills this object.
        JSONObject typeInfoObj = new JSONObject();
        final JSONObject responseObj = new JSONObject();
        responseObj.put("name", jsonObj.get("name"));
        responseObj.put("responseId", requestId);
        switch (action) {
            case "setExtViewHeight":
                int height = jsonContent.optInt("height");
                // A negative height, or an ext view that is turned off, is ignored silently and
                // leaves every state field untouched.
                if (height < 0 || !WebSupportState.extViewEnabled) {
                    return;
                }
                // Set before the equality check, so a repeated height still counts as reported.
                // For example, reporting 300 twice sets extViewHeight and shows the region once;
                // the second call only sets the flag.
                WebSupportState.heightReported = true;
                if (WebSupportState.extViewHeight == height) {
                    return;
                }
                WebSupportState.extViewHeight = height;
                BusinessData.invokeOrder("plutus_order_show_sug_region",
                        WebSupportState.extViewHeight);
                return;
            case "setCacheHeight":
                // A missing "height" stores 0. The stored value is echoed back as the reply
                // content.
                WebSupportState.cachedHeight = jsonContent.optInt("height");
                responseObj.put("content", WebSupportState.cachedHeight);
                respond(view, responseObj);
                break;
            case "hookInput":
                WebSupportState.hookInput = jsonContent.optBoolean("enable");
                break;
            case "returnToKeyboard":
                BusinessData.invokeOrder("plutus_order_dismiss_sug_region");
                // Leaving the suggestion region also stops input hooking, whatever the page last
                // set through hookInput.
                WebSupportState.hookInput = false;
                break;
            case "dismissKeyboard":
                BusinessData.invokeOrder("plutus_order_close_keyboard");
                WebSupportState.hookInput = false;
                break;
            case "contentIsEmpty":
                responseObj.put("content", (TextUtils.isEmpty(InputConnectionHelper.getText(true))));
                respond(view, responseObj);
                break;
            case "contentTextBeforeCursor":
                responseObj.put("content", (BusinessData.getTextAroundCursor(true)));
                respond(view, responseObj);
                break;
            case "contentTextAfterCursor":
                responseObj.put("content", (BusinessData.getTextAroundCursor(false)));
                respond(view, responseObj);
                break;
            case "contentText":
                responseObj.put("content", InputConnectionHelper.getText(true));
                respond(view, responseObj);
                break;
            case "input":
                String text;
                boolean replace;
                // "replace" defaults to false when absent. The third inputText argument is the
                // only difference from inputAndEnter.
                replace = jsonContent.optBoolean("replace");
                text = jsonContent.optString("text");
                if (text != null) {
                    InputConnectionHelper.inputText(text, replace, false);
                }
                break;
            case "inputAndEnter":
                replace = jsonContent.optBoolean("replace");
                text = jsonContent.optString("text");
                if (text != null) {
                    InputConnectionHelper.inputText(text, replace, true);
                }
                break;
            case "searchType":
                // The unboxing cast assumes the order returns a Boolean.
                boolean isSearchType = (Boolean) BusinessData.invokeOrder(
                        "plutus_order_is_search_type");
                responseObj.put("content", isSearchType);
                respond(view, responseObj);
                break;
            case "type":
                int[] typeInfo = (int[]) BusinessData.invokeOrder(
                        "plutus_order_get_type_info");
                // With no type info the reply is {"keyboardType":0,"returnKeyType":-1}; otherwise
                // element 0 is the input type and element 1 the IME options.
                int inputType = 0;
                int imeOptions = -1;
                if (typeInfo != null) {
                    inputType = typeInfo[0];
                    imeOptions = typeInfo[1];
                }
                typeInfoObj.put("keyboardType", inputType);
                typeInfoObj.put("returnKeyType", imeOptions);
                responseObj.put("content", typeInfoObj);
                respond(view, responseObj);
                break;
            case "getKeyboardHeight":
                int kbHeight = (int) BusinessData.invokeOrder("plutus_order_get_kb_height",
                        BusinessGlobals.application);
                responseObj.put("content", kbHeight);
                respond(view, responseObj);
                break;
            case "getGPSugSuperHeight":
                responseObj.put("content", BusinessData.getGpSugSuperHeight());
                respond(view, responseObj);
                break;
            case "getStatusHeight":
                // The status bar height is looked up as the platform dimension resource
                // "status_bar_height" and returned in pixels.
                int resourceId = BusinessGlobals.application.getApplicationContext().getResources()
                        .getIdentifier("status_bar_height", "dimen", "android");
                //获取状态栏高度的资源id
                responseObj.put("content", BusinessGlobals.application.getApplicationContext().getResources()
                        .getDimensionPixelSize(resourceId));
                respond(view, responseObj);
                break;
            case "getKeyboardY":
                responseObj.put("content", BusinessData.getKeyboardY());
                respond(view, responseObj);
                break;
            default:
                DebugLog.d("action is not support now!");
                responseObj.put("content", "no such action");
                respond(view, responseObj);
                break;
        }
    }

}
