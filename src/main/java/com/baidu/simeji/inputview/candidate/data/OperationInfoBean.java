package com.baidu.simeji.inputview.candidate.data;

import android.text.TextUtils;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * One operation of the candidate-bar operation icon, as the server sends it. Times are in seconds,
 * the refresh period in minutes. Redirect type 1 opens browserUrl, 2 opens appIntent.
 */
@NoProguard
public class OperationInfoBean {
    private String id;
    private long beginTime;
    private long endTime;
    private int redirectType;
    private String browserUrl;
    private String appIntent;
    private long period;
    private int showPoint;

    /**
     * Reads one operation stored on its own, as versions before the list format kept it. Empty or
     * malformed text gives null.
     */
    public static OperationInfoBean parseOperationInfoBean(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, OperationInfoBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getRedirectType() {
        return redirectType;
    }

    public String getBrowserUrl() {
        return browserUrl;
    }

    public String getAppIntent() {
        return appIntent;
    }

    public long getPeriod() {
        return period;
    }

    public int getShowPoint() {
        return showPoint;
    }
}
