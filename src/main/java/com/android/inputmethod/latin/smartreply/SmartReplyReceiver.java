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
        if (intent.getAction().equals("android.action.smartreply")) {
            final String text = intent.getStringExtra("text");
            if (TextUtils.isEmpty(text)) {
                return;
            }
            final AlredorIME ime = InputViewSwitcher.getInstance().ime;
            if (ime == null) {
                return;
            }
            Task.callInBackground(new Callable<String>() {
                @Override
                public final String call() throws Exception {
                    if (!isPortrait()) {
                        return null;
                    }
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
                    if (TextUtils.isEmpty(task.getResult())) {
                        return null;
                    }
                    if (!SmartReplyState.getInstance().enabled) {
                        return null;
                    }
                    if (!isPortrait()) {
                        return null;
                    }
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
                        JSONArray allRepliesString = new JSONArray(task.getResult());
                        ArrayList<Dictionary.DictionaryWord> allReply = new ArrayList<>();
                        for (int i = 0; i < allRepliesString.length(); ++i) {
                            allReply.add(new Dictionary.DictionaryWord(allRepliesString.optString(i).toString(), Integer.MAX_VALUE, 2, DictionaryType.HARDCODED, -1, -1, 0));
                        }
                        InputViewSwitcher inputViewSwitche = InputViewSwitcher.getInstance();
                        if (inputViewSwitche.smartReplyContainer == null) {
                            if (inputViewSwitche.smartReplyRegionStub != null) {
                                inputViewSwitche.smartReplyContainer = (SmartReplyContainerView) inputViewSwitche.smartReplyRegionStub.inflate();
                                inputViewSwitche.smartReplyRegionStub = null;
                            } else if (inputViewSwitche.inputView != null) {
                                inputViewSwitche.smartReplyContainer = (SmartReplyContainerView) inputViewSwitche.inputView.findViewById(R.id.smart_reply_region);
                            }
                        }
                        if (allReply.size() > 0 && inputViewSwitche.smartReplyContainer != null && !ScreenOffsetHelper.isShowing()) {
                            if (inputViewSwitche.translateController == null) {
                                //如果翻译控制器为 null，则显示 smart reply
                                inputViewSwitche.smartReplyContainer.setVisibility(View.VISIBLE);
                                inputViewSwitche.smartReplyContainer.showReplies(allReply);
                                StatisticLogger.logEventById(100736);
                            } else {
                                //如果翻译控制器不为 null ,如果翻译控制器已经显示，则不显示 smart reply
                                if (!inputViewSwitche.translateController.active) {
                                    inputViewSwitche.smartReplyContainer.setVisibility(View.VISIBLE);
                                    inputViewSwitche.smartReplyContainer.showReplies(allReply);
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

    public static void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.action.smartreply");
        context.registerReceiver(new SmartReplyReceiver(), intentFilter);
        if (DebugLog.DEBUG) {
            DebugLog.d("SmartReplyBroadcast", "register");
        }
    }

    public static boolean isPortrait() {
        int currentOrientation = App.getInstance().getResources().getConfiguration().orientation;
        return currentOrientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
