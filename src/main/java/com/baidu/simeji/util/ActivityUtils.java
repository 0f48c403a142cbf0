/*
 * Reports whether a Context can no longer be used for UI work: it is null, or it is an Activity
 * that is finishing or destroyed, either as the platform reports it or by the destroyed flag on
 * the two base activity classes.
 */
package com.baidu.simeji.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.baidu.simeji.base.BaseActivity;
import com.baidu.simeji.base.BaseCompatActivity;

public final class ActivityUtils {

    public static boolean isContextInvalid(Context context) {
        if (context == null) {
            return true;
        }
        boolean isActivity = context instanceof Activity;
        if (isActivity && ((Activity) context).isFinishing()) {
            return true;
        }
        // isDestroyed exists only from API 17, so older releases rely on the base-class flags
        // checked below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isActivity
                && ((Activity) context).isDestroyed()) {
            return true;
        }
        if (context instanceof BaseActivity && ((BaseActivity) context).destroyed) {
            return true;
        }
        return context instanceof BaseCompatActivity && ((BaseCompatActivity) context).destroyed;
    }

}
