/*
 * Static helpers that share no state apart from one lazily created Handler bound to the main
 * looper.
 */
package com.baidu.alredor.util;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Common Utils for Alredor
 *
 */
public class CommonUtils {

    /**
     * get current date string
     * the format is yyyyMMdd
     */
    public static String getCurrentDate() {
        return (String) DateFormat.format("yyyyMMdd", new Date());
    }

    private static volatile Handler mainHandler;

    /**
     * Double-checked locking: volatile lets threads that skip the lock see a fully built Handler.
     */
    public static Handler getMainHandler(){
        if(mainHandler == null){
            synchronized (CommonUtils.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * Null counts as empty, and a String also counts as empty when its length is 0; whitespace
     * does not. Logs only when DebugLog.DEBUG is set.
     */
    public static void logIfEmpty(String name, Object param) {
        boolean empty = param == null;
        if (param instanceof String) {
            String paramString = (String) param;
            empty = paramString.length() == 0;
        }
        if (empty) {
            if (DebugLog.DEBUG){
                DebugLog.d(TAG, name + " is empty");
            }
        }
    }

    /**
     * Casts truncate toward zero: 1.7 becomes 1 and -1.7 becomes -1.
     */
    public static Rect toRect(RectF rectF) {
        Rect rect = new Rect();
        rect.left = (int) rectF.left;
        rect.right = (int) rectF.right;
        rect.top = (int) rectF.top;
        rect.bottom = (int) rectF.bottom;
        return rect;
    }

    private static final String TAG = "CommonUtils";
}
