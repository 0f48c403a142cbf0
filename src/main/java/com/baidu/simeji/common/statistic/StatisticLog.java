/*
 * Decides whether a category of log upload has passed its daily limit. The limits come from a
 * configuration stored in one shared preference, and the usage counters are persisted in another.
 * isOverLimit reloads the configuration at most every four hours, or on every call in debug mode,
 * and compares today's counts and byte totals against it. recordLogSize adds one upload to the
 * counters and saves them. Both go through loadLogItem, which restores the counters once per
 * process and zeroes them when the UTC day changes. All public methods synchronize on the class,
 * which guards the static fields.
 */
package com.baidu.simeji.common.statistic;

import com.baidu.alredor.AppContextHolder;
import com.baidu.simeji.annotations.NoProguard;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.google.gson.Gson;

import org.json.JSONObject;

public final class StatisticLog {

    /**
     * This stays null until the first successful parse; a failed parse keeps the previous
     * configuration.
     */
    private static LogConfig logConfig = null;
    private static LogItem logItem = null;
    /**
     * This is set before parsing, so a missing or failed configuration is retried only after
     * another four hours, except in debug mode.
     */
    private static long lastConfigLoadTime = 0;

    /**
     * Gson fills these fields from the stored JSON, so field names must match its keys.
     */
    @NoProguard
    static class LogConfig {
        public String[] urls;
        public boolean allSwitch;
        public boolean uuSwitch;
        public boolean actSwitch;
        public boolean realSwitch;
        public boolean otherSwitch;
        public int uuTimes;
        public int actTimes;
        public int realTimes;
        public int otherTimes;
        public long uuSize;
        public long actSize;
        public long realSize;
        public long otherSize;
    }

    @NoProguard
    static class LogItem {
        public long logTime;
        public long uuTimes;
        public long actTimes;
        public long realTimes;
        public long otherTimes;
        public long uuSize;
        public long actSize;
        public long realSize;
        public long otherSize;

        public void reset(long time) {
            logTime = time;
            uuTimes = actTimes = realTimes = otherTimes = 0;
            uuSize = actSize = realSize = otherSize = 0;
        }
    }

    public static synchronized boolean isOverLimit(int type) {
        if (logConfig == null || AppContextHolder.debugMode || System.currentTimeMillis() - lastConfigLoadTime > 4 * 60 * 60 * 1000) {
            lastConfigLoadTime = System.currentTimeMillis();
            Gson gson = new Gson();
            String configStr = AlredorMultiProcessPreference.getStringPreference(AppContextHolder.getContext(), "key_log_config", null);
            if (configStr != null) {
                try {
                    logConfig = gson.fromJson(configStr, LogConfig.class);
                } catch (Exception e) {
                    DebugLog.e(e.toString());
                }
            }
        }
        loadLogItem();
        // Without a configuration, no type is ever over its limit.
        if (logConfig == null) {
            return false;
        }
        switch (type) {
            case 0:
                return logConfig.allSwitch;
            case 1:
                // The comparisons are strict. Example: with a uuTimes limit of 10, the eleventh
                // upload recorded today makes the count 11 > 10, which returns true if uuSwitch is
                // on.
                return logConfig.uuSwitch && (logItem.uuTimes > logConfig.uuTimes || logItem.uuSize > logConfig.uuSize);
            case 2:
                return logConfig.actSwitch && (logItem.actTimes > logConfig.actTimes || logItem.actSize > logConfig.actSize);
            case 3:
                return logConfig.realSwitch && (logItem.realTimes > logConfig.realTimes || logItem.realSize > logConfig.realSize);
            case 4:
                return logConfig.otherSwitch && (logItem.otherTimes > logConfig.otherTimes || logItem.otherSize > logConfig.otherSize);
            default:
                return false;
        }
    }

    public static synchronized void recordLogSize(int type, long size) {
        // Type 0 and negative types, including -1 from classifyUrl, are not counted. A type above
        // 4 matches no case but still saves the counters and may trigger the day reset.
        if (type <= 0) {
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("loglimit", "type=" + type + " size=" + size);
        }
        loadLogItem();
        switch (type) {
            case 1:
                logItem.uuTimes++;
                logItem.uuSize += size;
                break;
            case 2:
                logItem.actTimes++;
                logItem.actSize += size;
                break;
            case 3:
                logItem.realTimes++;
                logItem.realSize += size;
                break;
            case 4:
                logItem.otherTimes++;
                logItem.otherSize += size;
                break;
        }
        Gson gson = new Gson();
        // The counters are saved after each record, so a process that starts later the same day
        // restores them through loadLogItem.
        AlredorMultiProcessPreference.saveStringPreference(AppContextHolder.getContext(), "key_statistic_log", gson.toJson(logItem));
        if (DebugLog.DEBUG) {
            DebugLog.d("loglimit", gson.toJson(logItem));
        }
    }

    private static void loadLogItem() {
        if (logItem == null) {
            Gson gson = new Gson();
            logItem = new LogItem();
            // A zeroed item dated now is prepared first; if the preference is missing it is kept,
            // and if parsing throws it stays in place.
            logItem.reset(System.currentTimeMillis());
            try {
                String itemStr = AlredorMultiProcessPreference.getStringPreference(AppContextHolder.getContext(), "key_statistic_log", null);
                if (itemStr != null) {
                    logItem = gson.fromJson(itemStr, LogItem.class);
                }
            } catch (Exception e) {
                DebugLog.e(e.toString());
            }
        }
        long now = System.currentTimeMillis();
        // Integer division gives the epoch day number. Example: a logTime at 23:59 UTC and a now
        // of 00:01 UTC the next day differ by one, so the counters reset.
        if (now / (1000 * 60 * 60 * 24) != logItem.logTime / (1000 * 60 * 60 * 24)) {
            logItem.reset(now);
        }
    }

    public static synchronized String buildRequestLog(String url, int errorCode, long size, String wanType, long costTime) {
        try {
            JSONObject json = new JSONObject();
            json.put("url", url);
            // Debug mode uses readable key names; otherwise two-letter keys are written.
            json.put(AppContextHolder.debugMode?"errorCode":"eC", errorCode);
            json.put(AppContextHolder.debugMode?"size":"sZ", size);
            json.put(AppContextHolder.debugMode?"wanType":"wT", wanType);
            json.put(AppContextHolder.debugMode?"cost":"cT", costTime);
            return json.toString();
        } catch (Exception e) {
            DebugLog.e(e.toString());
        }
        // The method returns null only when building the JSON throws.
        return null;
    }

    public static synchronized int classifyUrl(String url) {
        if (url != null) {
            // These are substring checks, and the first match wins. This method never returns type
            // 4, and a null or unmatched URL gives -1.
            if (url.contains("dukeyboard_new.cgi?ty=uu&enc=4&bt=1&ver=")) {
                return 1;
            } else if (url.contains("dukeyboard_new.cgi?ty=act&enc=4&bt=1&ver=")) {
                return 2;
            } else if (url.contains("/report/c/")){
                return 3;
            }
        }
        return -1;
    }

    public static synchronized String findMatchingUrl(String url) {
        if (logConfig != null && logConfig.urls != null) {
            for (String u:logConfig.urls) {
                // The first configured prefix that matches wins. url must be non-null whenever
                // prefixes are configured.
                if (url.startsWith(u)) {
                    return u;
                }
            }
        }
        return null;
    }

}
