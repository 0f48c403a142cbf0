/*
 * Holds a lazily created singleton and two static helpers: one maps screen density to a scale
 * factor, the other moves stored operation data from older storage into the form read through
 * OperationUtils, choosing what to move by the server version it is given.
 */
package com.baidu.simeji.common.push;

import android.content.Context;
import android.util.DisplayMetrics;

import com.baidu.simeji.inputview.candidate.data.OperationInfoBean;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.util.OperationUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class OperationInfoManager {

    private static OperationInfoManager instance;

    /**
     * The instance is created on the first call; the second null check under the class lock stops
     * two threads that both saw null from each creating one.
     */
    public static OperationInfoManager getInstance() {
        if (instance == null) {
            synchronized (OperationInfoManager.class) {
                if (instance == null) {
                    instance = new OperationInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each bucket's scale is its upper dpi bound divided by 480: 320 gives 0.6667, 240 gives 0.5,
     * 160 gives 0.3333, and 120 or lower gives 0.25. Any dpi above 480, or missing display
     * metrics, keeps 1.0; for example, 213 dpi falls in the 161–240 bucket and gets 0.5.
     */
    public static float getDensityScale(Context context) {
        float mScale = 1.0f;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm != null) {
            int dpi = dm.densityDpi;
            if (dpi <= 480 && dpi > 320)
                mScale = 1f;
            else if (dpi <= 320 && dpi > 240)
                mScale = 0.6666667f;
            else if (dpi <= 240 && dpi > 160)
                mScale = 0.5f;
            else if (dpi <= 160 && dpi > 120)
                mScale = 0.33333334f;
            else if (dpi <= 120)
                mScale = 0.25f;
        }
        return mScale;
    }

    /**
     * A null context returns without migrating anything.
     */
    public static void migrateOperationInfo(Context context, int serverVersion) {
        if (context == null) {
            return;
        }

        // Versions up to 291 copy server info, server version, icon click and show counts and the
        // GIF-shown flag from their old preference keys; versions 292 to 410 only rewrap the
        // server info already held by OperationUtils; above 410 nothing is done.
        if (serverVersion <= 291) {
            String old_server_info = AlredorMultiProcessPreference.getStringPreference(context, "operation_server_info", "");
            saveOperationInfo(old_server_info);

            old_server_info = AlredorMultiProcessPreference.getStringPreference(context, "operation_server_version", "");
            OperationUtils.saveServerVersion(old_server_info);

            int current_icon_click_times = AlredorMultiProcessPreference.getIntPreference(context, "operation_icon_click_times", 0);
            AlredorMultiProcessPreference.saveIntPreference(context, OperationUtils.getIconClickTimesKey(), current_icon_click_times);

            int current_icon_show_times = AlredorMultiProcessPreference.getIntPreference(context, "operation_icon_show_times", 0);
            AlredorMultiProcessPreference.saveIntPreference(context, OperationUtils.getIconShowTimesKey(), current_icon_show_times);

            boolean gif_show = AlredorMultiProcessPreference.getBooleanPreference(context, "operation_gif_show", false);
            OperationUtils.setGifShown(gif_show);

        } else if (serverVersion <= 410) {
            String old_server_info = OperationUtils.getServerInfo();
            saveOperationInfo(old_server_info);
        }
    }

    /**
     * The stored info is parsed as one bean and saved again as a one-element JSON array through
     * Gson; if parsing yields null, nothing is saved.
     */
    private static void saveOperationInfo(String old_server_info) {
        List<OperationInfoBean> list = new ArrayList<OperationInfoBean>();
        OperationInfoBean oldBean = OperationInfoBean.parseOperationInfoBean(old_server_info);
        if (oldBean != null) {
            list.add(oldBean);
            Gson gson = new Gson();
            String newOperationInfo = gson.toJson(list);
            OperationUtils.saveServerInfo(newOperationInfo);
        }
    }
}
