/*
 * Counts logged events in memory and serialises them. logEvent tallies each ID and description
 * pair, then flushEvents turns every tally into a JSON object through ActionStatistic and clears
 * the counts. Each call therefore returns the events gathered since the previous call. The log
 * switch is read from preferences once, when the class loads.
 */
package com.baidu.alredor.common.util;

import com.baidu.global.lib.statistic.ActLog;
import com.baidu.alredor.AppContextHolder;
import com.baidu.alredor.common.statistic.ActionStatistic;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StatisticCollector {

    /**
     * Keys are "ID=desc" strings mapped to how often that pair was logged since the last flush.
     */
    private static HashMap<String,Long> eventCounts = new HashMap<String,Long>(128);
    /**
     * Read once at class load, so later preference changes are not seen by this process.
     */
    private static boolean logSwitch = AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getAppContext(), "key_log_switch", true);

    static {
        ActLog.getIntance().init();
    }

    public static String logEvent(int ID, String desc){

        // With the switch off, nothing is counted and an empty string is returned instead of a
        // JSON array.
        if (!logSwitch) {
            if(DebugLog.DEBUG)
                DebugLog.d("SyncStatisticUtil", "logSwitch off");
            return "";
        }

        if (DebugLog.DEBUG)
            DebugLog.d("Statistic", "event:" + ID + ",desc:" + desc);

        // Only IDs up to 300000 are counted; larger IDs skip counting but still flush any pending
        // counts.
        boolean isBigram = (ID > 300000) ? false : true;
        if(isBigram)
        {
            // E.g. ID 1200 with desc "open" gives key "1200=open"; a second identical call raises
            // its count to 2.
            String IDKey = ID + "=" + desc;
            if(eventCounts.containsKey(IDKey))
            {
                eventCounts.put(IDKey, eventCounts.get(IDKey) + 1);
            }
            else
            {
                eventCounts.put(IDKey, 1L);
            }
            eventCounts.size();
        }

        return flushEvents();
    }

    private static String flushEvents(){

        final JSONArray jArray;
        if (pendingEvents != null) {
            jArray = pendingEvents;
            pendingEvents = null;
        } else {
            jArray = new JSONArray();
        }

        if (eventCounts.size() > 0){
            for (Map.Entry<String, Long> es : eventCounts.entrySet()){
                // Splitting at the first '=' keeps a description that itself contains '=' intact.
                int pos = es.getKey().indexOf("=");
                if(pos >= 0) {
                    try {
                        int id = Integer.valueOf(es.getKey().substring(0, pos));
                        JSONObject jsonObject = ActionStatistic.createCountJson(id, es.getKey().substring(pos + 1), es.getValue());
                        if (jsonObject != null)
                            jArray.put(jsonObject);
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
            }

            eventCounts.clear();
        }
        // An empty array serialises as "[]".
        return jArray.toString();
    }

    private static JSONArray pendingEvents;
}
