/*
 * Shows a one-off promotion dialog that opens a social page, and tracks its progress in a status
 * value kept in a preference shared across processes, moving 0 → 1 → 2 → 3. actionDone records the
 * qualifying action (0 to 1), and refreshActionStatus copies status 1 into the in-process flag.
 * updateCondition then sets 2 once a day has passed since the last update or install, and isShow
 * consumes 2 by setting 3 and returning true so the caller can build the dialog with getDialog.
 */
package com.baidu.alredor.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.R;

/**
 * 弹出facebook对话框
 */

public class FacebookDialog {
    public static final String TAG = "FacebookDialog";
    /**
     * Per-process flag set only by refreshActionStatus and cleared by isShow; updateCondition does
     * nothing while it is false, so refreshActionStatus must run first in each process.
     */
    private static boolean mIsActionDone = false;
    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000.
     */
    private static final long TIME_LIMIT = 24 * 60 * 60 * 1000L;
    // If Facebook app is installed, use the scheme instead
    public static final String SCHEME_URL = "fb://page/100000000000001";
    public static final String URL = "https://www.facebook.com/ExamplePage/?ref=aymt_homepage_panel";

    private FacebookDialog() {
    }

    /**
     * Returns null for a null context; otherwise builds a new dialog on each call and logs a
     * display event.
     */
    public static Dialog getDialog(final Context context) {
        if (context == null) {
            return null;
        }
        StatisticUtil.recordId(100414);
        final Dialog dialog = new Dialog(context, R.style.transparent);
        View view = View.inflate(context, R.layout.dialog_facebook, null);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.iv_img) {
                    StatisticUtil.recordId(100415);
                    Uri uri = Uri.parse(URL);
                    PackageManager packageManager = context.getPackageManager();
                    try {
                        Uri tmpUri = Uri.parse(SCHEME_URL);
                        Intent intent = new Intent(Intent.ACTION_VIEW, tmpUri);
                        // resolveActivity returns null when no installed app handles the app
                        // scheme, and in that case uri keeps the web address.
                        if (intent.resolveActivity(packageManager) != null) {
                            uri = tmpUri;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(viewIntent);

                    dialog.dismiss();
                    // Setting this dialog's status to 3 means isShow will not return true again
                    // unless something sets 2.
                    AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_facebook_keyboard_dialog_status", 1);
                    AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_facebook_dialog_status", 3);

                } else if (v.getId() == R.id.close_btn) {
                    dialog.dismiss();
                }
            }
        };

        view.findViewById(R.id.iv_img).setOnClickListener(onClickListener);
        view.findViewById(R.id.close_btn).setOnClickListener(onClickListener);

        // The root view gets the same listener, but its id matches neither branch, so taps
        // elsewhere do nothing.
        view.setOnClickListener(onClickListener);

        dialog.setContentView(view);

        return dialog;

    }

    public static boolean isShow() {
        // Consumes status 2 by turning it into 3, so this returns true at most once per promotion
        // to 2.
        if (2 == AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_facebook_dialog_status", 0)) {
            mIsActionDone = false;
            AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_facebook_dialog_status", 3);
            return true;
        }
        return false;
    }

    /**
     * @function 更新是否满足条件的状态机
     */
    public static void updateCondition() {
        //未满足行为前，本地状态机不变化
        if (!mIsActionDone) {
            return;
        }
        long lastUpdateTime = AlredorMultiProcessPreference.getLongPreference(App.getInstance(), "key_update_time", 0L);
        // A missing install time defaults to now, so the elapsed time is about zero and the
        // install branch cannot fire.
        long installTime = AlredorMultiProcessPreference.getLongPreference(App.getInstance(), "key_install_time", System.currentTimeMillis());
        long nowTime = System.currentTimeMillis();

        /**
         * Base install Time OR 1 Day Limit
         */

        //若有更新    离上次更新超过1天
        if ((lastUpdateTime != 0 && nowTime - lastUpdateTime > TIME_LIMIT)
                //若无更新  离安装超过1天
                || (lastUpdateTime == 0 && nowTime - installTime > TIME_LIMIT)) {
            // Example: with no update recorded and an install 25 hours ago, 90,000,000 >
            // 86,400,000, so the status becomes 2; once an update time is recorded, it replaces
            // the install time in this check.
            AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_facebook_dialog_status", 2);

        }

    }

    /**
     * @function 行为完成是本地记录
     */
    public static void actionDone() {
        // Only the initial status 0 advances to 1, so repeated calls do nothing.
        int status = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_facebook_dialog_status", 0);
        if (status != 0) {
            return;
        }
        AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_facebook_dialog_status", 1);
    }


    public static void refreshActionStatus() {
        int status = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_facebook_dialog_status", 0);
        if (status == 1) {
            mIsActionDone = true;
        }
    }

}
