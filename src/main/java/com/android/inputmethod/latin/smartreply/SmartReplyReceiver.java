/*
 * Listens for a broadcast that carries text and fetches reply suggestions for it from a web
 * service on a background thread. On the UI thread it then shows the replies above the keyboard.
 * It shows them only if the feature is enabled, the device is portrait, and the editor has no text
 * near the cursor. The reply view is shared through the InputViewSwitcher singleton: it is
 * inflated from a stub the first time, then reused. Nothing is received until register has been
 * called with a context.
 */
package com.android.inputmethod.latin.smartreply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SuggestionSource;
import com.android.inputmethod.latin.smartreply.view.SmartReplyContainerView;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.dictionary.DictionaryType;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.plutus.business.offset.ScreenOffsetHelper;
import com.baidu.alredor.util.DebugLog;
import com.zalbetia.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;

public final class SmartReplyReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only this action is handled, which is the one register adds to its filter.
        if (intent.getAction().equals("android.action.smartreply")) {
            final String text = intent.getStringExtra("text");
            // Null or empty text is not sent, so nothing is fetched.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // The IME must exist when the broadcast arrives. It is looked up again after the
            // fetch, because it may change while the request runs.
            final AlredorIME ime = InputViewSwitcher.getInstance().ime;
            if (ime == null) {
                return;
            }
            Task.callInBackground(new Callable<String>() {
                @Override
                public final String call() throws Exception {
                    // Checked before the request so that no fetch is made in landscape. A null
                    // result then ends the chain at the empty-result check.
                    if (!isPortrait()) {
                        return null;
                    }
                    // The text is URL-encoded as UTF-8 so that spaces and non-ASCII characters
                    // survive as one query value.
                    final ServerJsonConverter jsonFetcher = new ServerJsonConverter(new UrlFetcher("https://replies.example/reply/getAutoReply?word=" + URLEncoder.encode(text, "UTF-8")));
                    String result = jsonFetcher.fetch();
                    if (DebugLog.DEBUG) {
                        DebugLog.d("SmartReplyBroadcast", String.valueOf(result));
                    }
                    return result;
                }
            }).continueWith(new Continuation<String, Void>() {
                @Override
                public final Void then(Task<String> task) {
                    // Covers a failed or skipped fetch as well as an empty body.
                    if (TextUtils.isEmpty(task.getResult())) {
                        return null;
                    }
                    if (!SmartReplyState.getInstance().enabled) {
                        return null;
                    }
                    // Checked again because the orientation may have changed during the request.
                    if (!isPortrait()) {
                        return null;
                    }
                    // The user has input if there is any non-whitespace text within 300 characters
                    // before or after the cursor. In that case the replies are dropped.
                    boolean hasInput = false;
                    AlredorIME ime = InputViewSwitcher.getInstance().ime;
                    if (ime != null) {
                        SuggestionSource textEditor = ime.getSuggestionState();
                        CharSequence pre = textEditor.getTextBeforeCursorRange(300, 0);
                        CharSequence after = textEditor.getTextAfterCursorRange(300, 0);

                        if (!(TextUtils.isEmpty(pre.toString().trim())) || !TextUtils.isEmpty(after.toString().trim())) {
                            hasInput = true;
                        }
                    }
                    if (hasInput == true) {
                        return null;
                    }
                    try {
                        // The body must be a JSON array. Each element becomes a reply through
                        // optString, with maximum score and the HARDCODED type.
                        JSONArray replyArray = new JSONArray(task.getResult());
                        ArrayList<Dictionary.DictionaryWord> replies = new ArrayList<>();
                        for (int i = 0; i < replyArray.length(); ++i) {
                            replies.add(new Dictionary.DictionaryWord(replyArray.optString(i).toString(), Integer.MAX_VALUE, 2, DictionaryType.HARDCODED, -1, -1, 0));
                        }
                        InputViewSwitcher switcher = InputViewSwitcher.getInstance();
                        // A ViewStub can be inflated only once, so the stub is nulled after use.
                        // Later broadcasts then reuse the container or find it by id in the input
                        // view.
                        if (switcher.smartReplyContainer == null) {
                            if (switcher.smartReplyRegionStub != null) {
                                switcher.smartReplyContainer = (SmartReplyContainerView) switcher.smartReplyRegionStub.inflate();
                                switcher.smartReplyRegionStub = null;
                            } else if (switcher.inputView != null) {
                                switcher.smartReplyContainer = (SmartReplyContainerView) switcher.inputView.findViewById(R.id.smart_reply_region);
                            }
                        }
                        // Replies are shown only if at least one was parsed, a container exists,
                        // and the screen offset helper is not showing.
                        if (replies.size() > 0 && switcher.smartReplyContainer != null && !ScreenOffsetHelper.isShowing()) {
                            if (switcher.translateController == null) {
                                //如果翻译控制器为 null，则显示 smart reply
                                switcher.smartReplyContainer.setVisibility(View.VISIBLE);
                                switcher.smartReplyContainer.showReplies(replies);
                                StatisticLogger.logEventById(100736);
                            } else {
                                //如果翻译控制器不为 null ,如果翻译控制器已经显示，则不显示 smart reply
                                if (!switcher.translateController.active) {
                                    switcher.smartReplyContainer.setVisibility(View.VISIBLE);
                                    switcher.smartReplyContainer.showReplies(replies);
                                    StatisticLogger.logEventById(100736);
                                }
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Each call registers a new receiver instance with the given context. Calling it twice would
     * handle each broadcast twice.
     */
    public static void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.action.smartreply");
        context.registerReceiver(new SmartReplyReceiver(), intentFilter);
        if (DebugLog.DEBUG) {
            DebugLog.d("SmartReplyBroadcast", "register");
        }
    }

    /**
     * Reads the app-wide resource configuration. Landscape, square and undefined orientations all
     * count as not portrait.
     */
    public static boolean isPortrait() {
        int currentOrientation = App.getInstance().getResources().getConfiguration().orientation;
        return currentOrientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
