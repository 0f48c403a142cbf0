/*
 * Holds the pushed crash-handling settings and the statistics calls shared by the crash classes.
 * init wires CrashHandler in as the default uncaught-exception handler and keeps the previous one.
 * handlePushConfig stores the switch value and the interval from a pushed JSON object in
 * multi-process preferences, and getHandleType and getIntervalTime read them back.
 */
package com.baidu.alredor.crash;

import android.content.Context;

import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;

import org.json.JSONObject;

public final class CrashSwitch {

    /**
     * Cached on first read and never refreshed. A switch value pushed later in the same process is
     * not seen until the process restarts.
     */
    private Integer handleType;

    private static CrashSwitch instance = new CrashSwitch();

    private CrashSwitch() {
    }

    public static CrashSwitch getInstance() {
        return instance;
    }

    public static void init(Context context) {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.context = context;
        // The previous default handler must be read before it is replaced; otherwise CrashHandler
        // would hold a reference to itself.
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    public static void handlePushConfig(JSONObject object) {
        if (object == null) {
            return;
        }
        // A missing "switch" key reads as 0 and is still stored, which resets the type. A missing
        // or non-positive "time" is ignored, and the previous interval is kept.
        int crashType = object.optInt("switch");
        if (DebugLog.DEBUG) {
            DebugLog.d("CrashManager", "receive crash type : " + crashType);
        }
        AlredorMultiProcessPreference.saveIntPreference(App.getInstance(),
                "key_push_crash_handle_type", crashType);
        int crashIntervalTime = object.optInt("time");
        if (DebugLog.DEBUG) {
            DebugLog.d("CrashManager", "receive interval time : " + crashIntervalTime);
        }
        if (crashIntervalTime > 0) {
            AlredorMultiProcessPreference.saveIntPreference(App.getInstance(),
                    "key_push_crash_interval_time", crashIntervalTime);
        }
    }


    public int getHandleType() {
        if (handleType == null) {
            handleType = AlredorMultiProcessPreference.getIntPreference(App.getInstance(),
                    "key_push_crash_handle_type", 0);
        }
        return handleType;
    }


    public static int getIntervalTime() {
        return AlredorMultiProcessPreference.getIntPreference(App.getInstance(),
                "key_push_crash_interval_time", 5 * 60 * 1000);
    }

    public void reportHandleType() {
        int type = getHandleType();
        // Values outside 0 to 2 log nothing.
        switch (type) {
            case 0:
                StatisticLogger.logEventById(100937);
                break;
            case 1:
                StatisticLogger.logEventById(100938);
                break;
            case 2:
                StatisticLogger.logEventById(100939);
                break;
            default:
                break;
        }
    }

    public static void reportLastCrashTime() {
        StatisticLogger.logEvent(202552, String.valueOf(System.currentTimeMillis()));
    }

    public static void reportCrashRecorded() {
        StatisticLogger.logEventById(100936);
    }

}
