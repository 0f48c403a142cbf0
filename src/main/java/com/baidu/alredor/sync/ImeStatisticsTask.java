/*
 * Runs after the scene statistic task as a Bolts continuation and, when this keyboard is not the
 * selected input method, reports which input method is the default. It ignores the previous task's
 * result and returns null on every path. The report joins the scene stored by SaveUserSceneTask
 * with the device model, language, SDK level and region in one JSON payload, saves it and the
 * print queue as actions, and sends it as an event.
 */
package com.baidu.alredor.sync;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.android.inputmethod.latin.utils.LocaleLayoutUtils;
import bolts.Continuation;
import bolts.Task;
import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.ActionStatistic;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.RegionManager;
import com.baidu.alredor.common.util.StatisticCollector;
import com.baidu.alredor.preferences.MultiPreferenceCache;
import com.baidu.alredor.util.DebugLog;

import org.json.JSONObject;

final class ImeStatisticsTask implements Continuation<String, String[]> {
    final Context context;

    ImeStatisticsTask(Context context) {
        this.context = context;
    }

    @Override
    public final String[] then(Task<String> task) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When this keyboard is the current one, only the debug log is written and no statistics
        // are saved.
        if (!InputMethodUtils.isCurrentImeSelected(App.getInstance(), imm)) {
            String packageName = InputMethodUtils.getDefaultImePackageName(App.getInstance(), imm);
            if (!TextUtils.isEmpty(packageName)) {
                // An empty default package or this one package skips the report entirely.
                if (!"com.google.android.googlequicksearchbox".equals(packageName)) {
                    //获取scene场景
                    String scene = MultiPreferenceCache.getString(App.getInstance(), "key_user_scene", "");
                    //获取打印队列
                    String printQueue = MultiPreferenceCache.getString(App.getInstance(), "key_user_print_queue", "");

                    // Any failure from the JSON puts or the statistic calls is caught and logged,
                    // so the continuation still completes with null.
                    try {
                        //获取默认输入法包名
                        InputMethodManager inputMethodManager = (InputMethodManager) App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                        String defaultIME = InputMethodUtils.getDefaultImePackageName(App.getInstance(), inputMethodManager);

                        //拼装json格式数据
                        JSONObject data = new JSONObject();
                        // TextUtils.isEmpty also covers null, so a missing scene is sent as an
                        // empty string.
                        data.put("scene", TextUtils.isEmpty(scene) ? "" : scene);
                        data.put("ime", defaultIME);
                        data.put("model", Build.MODEL);
                        data.put("lang", LocaleLayoutUtils.getDictionaryLanguage());
                        data.put("app_version", 449);
                        data.put("system_version", Build.VERSION.SDK_INT);
                        data.put("country", RegionManager.getRegion(App.getInstance()));

                        String action = StatisticCollector.logEvent(101264, "null");
                        ActionStatistic.saveActionArray(App.getInstance(), action);

                        ActionStatistic.saveAction(App.getInstance(), 200895, data.toString(), false);
                        // The print queue action is saved only when a queue was stored.
                        if (!TextUtils.isEmpty(printQueue)) {
                            ActionStatistic.saveAction(App.getInstance(), 200896, printQueue, false);
                        }
                        ActionStatistic.writeDebugLog(App.getInstance(), "");
                        SyncLogger.writeSyncLog(App.getInstance(), "SyncAdapter call ActionStatistic at ");
                        //发送统计
                        StatisticLogger.logEvent(200895, data.toString());

                    } catch (Exception e) {
                        DebugLog.e(e);
                    }
                }
            }
        } else {
            ActionStatistic.writeDebugLog(App.getInstance(), "");
        }
        return null;
    }
}
