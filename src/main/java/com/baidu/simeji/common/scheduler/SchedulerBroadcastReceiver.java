/*
 * Runs a batch of periodic maintenance work when the alarm action arrives, and a single dictionary
 * update check when the immediate-download action arrives. For the alarm, the whole batch goes to
 * the shared worker pool so onReceive returns at once. Inside it, statistics reports and content
 * refreshes run one after another on a single background thread. The longest step rebuilds a
 * cached JSON list of package-to-version pairs for the loaded skins: it fetches each package's
 * version from the server and falls back to the previously cached value.
 */
package com.baidu.simeji.common.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.alredor.common.statistic.OperationStatistic;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.egg.EggManager;
import com.baidu.simeji.inputview.convenient.emoji.EmojiResourceUpdater;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.GalleryListFragment;
import com.baidu.simeji.skins.data.SkinDataManager;
import com.baidu.simeji.skins.data.SkinThemeManager;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.alredor.util.ClearDataHelper;
import com.baidu.simeji.util.RankingUploader;
import com.baidu.simeji.voice.VoiceConfigFetcher;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchedulerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action may be null; both comparisons put the constant first, so a null action
        // matches neither branch and nothing happens.
        String action = intent.getAction();

        if ("NetworkUtils.AlarmReceiver".equals(action)) {
            // 统计设置
            final Context appContext;
            // The application context is captured instead of the receiver's context, because the
            // runnable keeps using it after onReceive has returned.
            appContext = context.getApplicationContext();

            // Everything below runs on a pool thread, so the network fetches and preference writes
            // stay off the thread that delivers the broadcast.
            WorkerThreadPool.getInstance().execute(new Runnable() {
                @Override
                public final void run() {
                    StatisticUtil.reportDailySettings(appContext);
                    StatisticUtil.reportWeeklySubtypes(appContext);
                    StatisticUtil.reportInputMethodState(appContext);

                    // 请求彩蛋
                    EggManager.requestEggs();

                    // 更新词库
                    DictionaryUtils.checkUpdateIfExpired();

                    //检测词库是否更新
                    DictionaryUtils.checkUpdateNow();

                    // 上传log
                    StatisticUtil.flush();

                    // 获取最新包版本信息
                    SkinThemeManager themeMgr = SkinThemeManager.getInstance();
                    // This block is skipped when no skins are loaded, so the cached version list
                    // is left as it is rather than replaced by an empty array.
                    if (themeMgr.skinList != null && themeMgr.skinList.size() > 0) {
                        // versionMap holds the previously cached versions keyed by package, and
                        // supplies the fallback when a live fetch yields nothing.
                        Map<String, Integer> versionMap = new TreeMap<String, Integer>();
                        String key = "key_apk_support_version_list";
                        String supportList = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), key, "");
                        if (!TextUtils.isEmpty(supportList)) {
                            try {
                                JSONArray array = new JSONArray(supportList);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    if (object != null) {
                                        // getInt throws on an entry without a numeric app_version;
                                        // parsing then stops, and the entries already read are
                                        // kept.
                                        versionMap.put(object.optString("package"), object.getInt("app_version"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The new array follows skin-list order, and a skin with no version from
                        // either source is left out.
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < themeMgr.skinList.size(); i++) {
                            SkinEntry entry = themeMgr.skinList.get(i);
                            String url = ServerConfig.ApiUrls.skinByPkgUrl + "?package=" + entry.skinName;
                            // There is one synchronous request per skin, so this loop takes longer
                            // as more skins are loaded.
                            String res = new ServerJsonConverter(new UrlFetcher(url)).fetch();

                            Integer appVersion = null;
                            if (!TextUtils.isEmpty(res)) {
                                try {
                                    JSONArray dataArray = new JSONArray(res);
                                    if (dataArray.length() > 0) {
                                        JSONObject dataObject = dataArray.getJSONObject(0);
                                        if (dataObject != null) {
                                            // Only the first element of the response is read. A
                                            // non-numeric app_version throws
                                            // NumberFormatException, which the empty catch
                                            // absorbs, so appVersion stays null and the cached
                                            // value is used.
                                            appVersion = Integer.valueOf(dataObject.optString("app_version"));
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            // Example: if the server returns nothing for package p and the cache
                            // held {"package":p,"app_version":12}, then 12 is carried into the new
                            // list.
                            if (appVersion == null) {
                                appVersion = versionMap.get(entry.skinName);
                            }

                            if (appVersion != null) {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("package", entry.skinName);
                                    object.put("app_version", appVersion.intValue());
                                    array.put(object);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The serialized strings are compared, so the preference is written only
                        // when the content or the order differs from what was read.
                        if (!array.toString().equals(supportList)) {
                            AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), key, array.toString());
                        }
                    }

                    // 刷新皮肤列表
                    SkinDataManager.getInstance().refreshSkinList();
                    GalleryListFragment.refreshRedPoint();

                    // 刷新Font列表
                    SkinDataManager.getInstance().refreshFontList();

                    // 刷新voice资源包
                    VoiceConfigFetcher.refreshConfigList();

                    // 重新尝试上传
                    RankingUploader.retryFailedUploads();

                    boolean isIgnoring = false;
                    // isIgnoringBatteryOptimizations exists only from API 23 (M). On older
                    // versions the flag stays false and nothing is recorded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                        isIgnoring = pm.isIgnoringBatteryOptimizations(appContext.getPackageName());
                    }
                    if (isIgnoring) {
                        // This id is recorded only when the app is exempt from battery
                        // optimizations.
                        StatisticUtil.recordId(100327);
                    }
                    StatisticUtil.reportNumberRowState();
                    StatisticUtil.reportSymbolState();
                    StatisticUtil.reportEmojiTone(appContext);
                    EmojiResourceUpdater.init();
                    OperationStatistic.uploadDailyOnce(appContext);
                    StatisticUtil.reportShareStatus();

                    String lastUserId = AlredorMultiProcessPreference.getStringPreference(App.getInstance().getApplicationContext(), "key_last_user_id", "");
                    // When a previous user id is stored, it is passed to the clear-data helper
                    // along with the stored access token and bduss values. Each of those defaults
                    // to an empty string.
                    if (!TextUtils.isEmpty(lastUserId)) {
                        ClearDataHelper.clearUserData(lastUserId, AlredorMultiProcessPreference.getStringPreference(App.getInstance().getApplicationContext(), "key_last_access_token", ""), AlredorMultiProcessPreference.getStringPreference(App.getInstance().getApplicationContext(), "key_last_bduss", ""));
                    }

                    StatisticLogger.logNetworkType(appContext);
                    StatisticUtil.reportBlockMonitor();
                }
            });
        } else if ("download.dict.immediately.action".equals(action)) {
            //检测词库是否更新
            DictionaryUtils.checkUpdateNow();
        }
    }
}
