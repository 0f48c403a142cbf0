/*
 * Chooses once whether the number row and symbol hint start on or off, based on screen size, and
 * writes both settings to the default shared preferences and to the multi-process store.
 * handleNumberSymbolABTest is the entry point: it picks a plan through getAbPlan, then sets a
 * stored flag so later calls in any process return early. The two setters are also called by
 * AbTestManager when a numberRow test group is stored, which overwrites the screen-based values.
 */
package com.baidu.alredor.util.abtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ProcessUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.appcontext.AppContextProvider.AppContextHolder;
import debug.DebugConfig;

/**
 * AB test for screens with DisplayMetrics greater than 540*960 for 5.0+ inch.
 * In this test, Number Row and Symbol Hints are set as Enabled/Disabled. There are two plans:
 * Plan A Number Row Disabled, Symbol Hint Disabled.
 * Plan B Number Row Enabled, Symbol Hint Enabled.
 */
public final class NumberSymbolABPolicy {
    private static final String TAG = "NumberSymbolABPolicy";
    private static final int PLAN_A = 1;
    private static final int PLAN_B = 2;

    public static void handleNumberSymbolABTest(final Context context) {
        if (!AppContextHolder.getInstance().getConfig().enabled) {
            return;
        }
        // Skips unless ProcessUtils.isCurrentProcess accepts this process, so other processes
        // never run the test.
        if (!ProcessUtils.isCurrentProcess(context, null)) {
            return;
        }
        // The flag lives in the multi-process store, so once any process finishes the test, every
        // later call returns here.
        boolean handled = AlredorMultiProcessPreference.getBooleanPreference(context,
                "number_symbol_ab_test_handled", false);
        if (handled) {
            return;
        }
        if (getAbPlan() == PLAN_A) {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "handleNumberRowABTest: PLAN_A");
            }
            setNumberRowEnabled(context, false);
        } else if (getAbPlan() == PLAN_B) {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "handleNumberRowABTest: PLAN_B");
            }
            // In plan B the number row still stays off when DebugConfig reports disabled, while
            // the symbol hint below is enabled regardless.
            if (DebugConfig.isDisabled()) {
                setNumberRowEnabled(context, false);
            } else {
                setNumberRowEnabled(context, true);
            }
        }
        if (getAbPlan() == PLAN_A) {
            if (DebugLog.DEBUG){
                DebugLog.d(TAG, "handleSymbolHintABTest: PLAN_A");
            }
            setSymbolHintEnabled(context, false);
        } else if (getAbPlan() == PLAN_B) {
            if (DebugLog.DEBUG){
                DebugLog.d(TAG, "handleSymbolHintABTest: PLAN_B");
            }
            setSymbolHintEnabled(context, true);
        }
        // Set only after both settings are written; if the process dies earlier, the next call
        // redoes the whole test.
        AlredorMultiProcessPreference.saveBooleanPreference(context, "number_symbol_ab_test_handled", true);
    }

    public static void setNumberRowEnabled(Context context, boolean enabled) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes the default preferences asynchronously; the multi-process copy on the next
        // line receives the same value.
        pref.edit().putBoolean("number_row", enabled).apply();
        AlredorMultiProcessPreference.saveBooleanPreference(context, "key_number_row_enabled", enabled);
    }

    public static void setSymbolHintEnabled(Context context, boolean enabled) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean("symbol_hint", enabled).apply();
        AlredorMultiProcessPreference.saveBooleanPreference(context, "key_symbol_enabled", enabled);
    }

    /**
     * A value of -1 means not yet computed; after the first call the plan stays fixed for the life
     * of the process.
     */
    private static int cachedPlan = -1;
    private static int getAbPlan() {
        if (cachedPlan != -1) {
            return cachedPlan;
        }

        // screen w*h thresholds
        float screenDiagonal = DisplayUtils.getScreenDiagonal(AppContextHolder.getInstance().getContext());
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "Screen physical size threshold : " + screenDiagonal);
        }
        // Plan B needs a diagonal of at least 5.0 and both pixel sizes strictly above 540 by 960.
        // For example, 1080x1920 on a 5.5 diagonal gives B, while exactly 540x960 or a 4.7
        // diagonal gives A.
        if (screenDiagonal >= 5.0f) {
            DisplayMetrics dm = AppContextHolder.getInstance().getContext().getResources().getDisplayMetrics();
            int pixW = dm.widthPixels;
            int pixH = dm.heightPixels;
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "DisplayMetrics H*W: " + pixH + "*" + pixW);
            }
            // widthPixels and heightPixels follow the current orientation, so a 600x1024 screen
            // read in landscape has a height of 600 and falls to plan A.
            if (960 < pixH && 540 < pixW) {
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "Hit Plan B Policy");
                }
                cachedPlan = PLAN_B;
                return PLAN_B;
            }
        }
        cachedPlan = PLAN_A;
        return PLAN_A;
    }
}
