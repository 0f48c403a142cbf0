/*
 * Singleton action-log channel built on AbsLog that batches action records in memory as a JSON
 * array and writes them out as one payload. logAct appends a record and flushes through
 * memLog2File once 32 entries pile up. memLog2File wraps the batch with the session key and passes
 * it to log, where rate 100 keeps every entry. The channel is on only when global reporting and a
 * preference-backed switch are both enabled.
 */
package com.baidu.global.lib.statistic;

import android.text.TextUtils;

import com.baidu.alredor.AppContextHolder;
import com.baidu.alredor.ServerConfig;
import com.baidu.alredor.common.statistic.ActionStatistic;
import com.baidu.alredor.common.util.ReportConfig;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.facemoji.router.RouterManager;
import com.facemoji.router.keyboard.ISessionRouter;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActLog extends AbsLog {

    private static final String DIR = "actLog";

    private static final String URL = ServerConfig.ApiUrls.getStatisUrl() + "coredata/common?product=facemoji&device=android&type=actlog";

    /**
     * Pending batch; it is null after a flush until the next logAct creates a new one.
     */
    private JSONArray mDatas;

    private static int MAX_BATCH_SIZE = 32;

    private static volatile ActLog sIntance;

    /**
     * Double-checked locking: volatile on sIntance makes the fully built object visible to threads
     * that skip the lock.
     */
    public static ActLog getIntance() {
        if (sIntance == null) {
            synchronized (ActLog.class) {
                if (sIntance == null) {
                    sIntance = new ActLog();
                }
            }
        }
        return sIntance;
    }

    private ActLog() {
    }

    public void logAct(int actId, String jsonString) {
        if (mDatas == null) {
            mDatas = new JSONArray();
        }
        JSONObject jsonObject = ActionStatistic.createActionJson(actId, jsonString);
        if (jsonObject != null) {
            mDatas.put(jsonObject);
        }

        // Checked after every append, even when createActionJson returned null and nothing was
        // added.
        if (mDatas.length() >= MAX_BATCH_SIZE) {
            memLog2File();
        }
    }

    public void memLog2File() {
        if (mDatas != null) {
            String sid = "";
            ISessionRouter sessionRouter = RouterManager.getInstance().getSessionRouter();
            if (sessionRouter != null) {
                sid = sessionRouter.getSessionKey();
            }
            // Without a session key the batch is kept rather than dropped and keeps growing; past
            // 32 entries, each logAct call retries the flush.
            if (TextUtils.isEmpty(sid)) {
                return;
            }
            JSONObject jsonObject = ActionStatistic.buildPayload(mDatas, sid);
            if (jsonObject != null) {
                log(jsonObject.toString());
            }
            // Reached only when a session key exists; the batch is cleared even if buildPayload
            // returned null.
            mDatas = null;
        }
    }

    @Override
    protected int getRate() {
        return 100;
    }

    @Override
    protected String getUrl() {
        return URL;
    }

    @Override
    protected boolean getSwitch() {
        // Read from preferences once and cached in a static field; a later preference change is
        // not seen here unless that field is set back to null or reassigned.
        if (ReportConfig.encryptionBehaviorLogSwitch == null) {
            ReportConfig.encryptionBehaviorLogSwitch = AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getContext(), "key_encryption_behavior_log_switch", false);
        }

        return ReportConfig.isGlobalReportEnabled() && ReportConfig.encryptionBehaviorLogSwitch;
    }

    @Override
    protected String getDir() {
        return DIR;
    }

}
