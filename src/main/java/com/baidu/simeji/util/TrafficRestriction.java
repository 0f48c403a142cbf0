/*
 * Keeps a record for each URL in the multi-process cache, holding when an error was first seen and
 * a request count. The record is stored as JSON under a key built from the URL's hashCode.
 * recordRequest creates a record with the current time and count 0 when none exists or its time is
 * 0, and leaves a valid record untouched. clearRestriction blanks the record so the next
 * recordRequest starts over.
 */
package com.baidu.simeji.util;

import android.text.TextUtils;

import com.baidu.simeji.common.cache.AlredorMultiCache;

import org.json.JSONException;
import org.json.JSONObject;
import com.baidu.alredor.util.DebugLog;

public final class TrafficRestriction {

    public static final class RestrictionRecord {
        public long firstErrorTime;
        public int requestedTimes;

        @Override
        public final String toString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("firstErrorTime", firstErrorTime);
                jsonObject.put("requestedTimes", requestedTimes);
            } catch (JSONException e) {
                DebugLog.e("TrafficRestrictionUtils", e.toString());
            }
            return jsonObject.toString();
        }

        /**
         * Both fields are assigned only after both reads succeed, so a parse failure or a missing
         * field leaves 0 and 0, which recordRequest treats as no record.
         */
        public static RestrictionRecord fromJson(String jsonStr) {
            RestrictionRecord restrictionRecord = new RestrictionRecord();
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                long firstErrorTime = jsonObject.getLong("firstErrorTime");
                int requestedTimes = jsonObject.getInt("requestedTimes");
                restrictionRecord.firstErrorTime = firstErrorTime;
                restrictionRecord.requestedTimes = requestedTimes;
            } catch (JSONException e) {
                DebugLog.e("TrafficRestrictionUtils", e.toString());
            }
            return restrictionRecord;
        }
    }

    public static void clearRestriction(String restrictionUrl) {
        if (!TextUtils.isEmpty(restrictionUrl)) {
            AlredorMultiCache.saveString(getRestrictionKey(restrictionUrl), "");
        }
    }

    public static void recordRequest(String restrictionUrl) {
        if (!TextUtils.isEmpty(restrictionUrl)) {
            String restrictionKey = getRestrictionKey(restrictionUrl);
            String storedRecord = AlredorMultiCache.getString(restrictionKey, null);
            RestrictionRecord restrictionRecord;
            if (TextUtils.isEmpty(storedRecord)) {
                restrictionRecord = new RestrictionRecord();
                // Time is in milliseconds.
                restrictionRecord.firstErrorTime = System.currentTimeMillis();
                restrictionRecord.requestedTimes = 0;
                AlredorMultiCache.saveString(restrictionKey, restrictionRecord.toString());
                return;
            }
            restrictionRecord = RestrictionRecord.fromJson(storedRecord);
            if (restrictionRecord.firstErrorTime == 0) {
                restrictionRecord.firstErrorTime = System.currentTimeMillis();
                restrictionRecord.requestedTimes = 0;
                AlredorMultiCache.saveString(restrictionKey, restrictionRecord.toString());
            }
        }
    }

    public static String getRestrictionKey(String restrictionUrl) {
        // URLs with equal hashCode share one key and therefore one record; restrictionUrl must be
        // non-null.
        return "traffic_restriction_" + restrictionUrl.hashCode();
    }
}
