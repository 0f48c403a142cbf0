/*
 * Loads an A/B test assignment (a test name and a group string) from multi-process preferences and
 * answers feature queries by matching that pair. The singleton constructor is the only code that
 * fills the shared static name and group fields, so a query sees the stored assignment only after
 * getInstance has run. Until then both fields are null, every equals check fails and each query
 * returns its fallback. Construction also applies any numberRow assignment through
 * NumberSymbolABPolicy, and several queries return their fallback whenever DebugConfig reports
 * disabled.
 */
package com.baidu.alredor.util.abtest;

import android.text.TextUtils;

import com.baidu.simeji.debug2.DebugSearchSettings;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.appcontext.AppContextProvider.AppContextHolder;
import debug.DebugConfig;

public final class AbTestManager {
    /**
     * Shared by every static query; null until the constructor runs, and "default" when nothing
     * has been stored yet.
     */
    private static String group;

    private static String name;

    /**
     * Holder idiom: the instance, and with it the preference reads, is created on the first
     * getInstance call only, not when the static queries are called.
     */
    private static final class InstanceHolder {
        private static final AbTestManager instance = new AbTestManager();
    }

    public static AbTestManager getInstance() {
        return InstanceHolder.instance;
    }

    private AbTestManager() {
        // Skips reloading if group is already set; on first construction it is still null, so the
        // load always runs once.
        if (TextUtils.isEmpty(group)) {
            group = AlredorMultiProcessPreference.getStringPreference(AppContextHolder.getInstance().getContext(), "key_abtest_group", "default");
            name = AlredorMultiProcessPreference.getStringPreference(AppContextHolder.getInstance().getContext(), "key_abtest_name", "default");

            // Writing the fallback back stores "default" explicitly, so later reads in any process
            // find a stored key rather than a missing one.
            if ("default".equals(group)) {
                AlredorMultiProcessPreference.saveStringPreference(AppContextHolder.getInstance().getContext(), "key_abtest_group", group);
            }
            if ("default".equals(name)) {
                AlredorMultiProcessPreference.saveStringPreference(AppContextHolder.getInstance().getContext(), "key_abtest_name", name);
            }

            if (DebugLog.DEBUG) DebugLog.d("AbTestMananger", "initGroup:" + name + "\t" + group);

            // Must run after name and group are loaded because it matches on them; placed in the
            // constructor, it applies at most once per process.
            genNumberRowGroup();
        }
    }

    public static boolean isGlThemeGroup() {
        if (DebugLog.DEBUG) DebugLog.d("AbTestMananger", "isGLThemeGroup");
        return false;
    }

    public static float[] getPortKeyboardHeight() {
        if (DebugLog.DEBUG) DebugLog.d("AbTestMananger", "getPortKeyboardHeight");
        // Only the keyboardHeight test in group B gets the alternate four values; every other
        // case, including a disabled debug config, gets the default set. Each call returns a new
        // array.
        if (!DebugConfig.isDisabled() && "keyboardHeight".equals(name) && "B".equals(group)) {

            return new float[] {0.661323f, 0.774969f, 0.552792f,0.113925f};
        }

        return new float[] {0.7111f, 0.8333f, 0.5944f, 0.1225f};
    }

    public static boolean isSearchOut() {
        if (DebugLog.DEBUG) DebugLog.d("AbTestMananger", "searchout");
        if (DebugConfig.isDisabled()) {
            return false;
        }

        // With debug logging on, a non-null debug override wins over the assigned group, and the
        // Boolean is unboxed on return.
        if (DebugLog.DEBUG && null != DebugSearchSettings.getDebugSearchOut()) {
            return DebugSearchSettings.getDebugSearchOut();
        }

        return "toolbarSearchOut".equals(name) && "search_out".equals(group);
    }

    public static boolean isDynamicHeight() {
        if (DebugLog.DEBUG) DebugLog.d("AbTestMananger", "dynamicHeight");
        if (DebugConfig.isDisabled()) {
            return false;
        }
        return "dynamicHeight".equals(name) && "yes".equals(group);
    }

    public static boolean isFirstLineEmoji() {
        if (DebugLog.DEBUG) DebugLog.d("AbTestMananger", "isFirstLineEmoji");
        if (DebugConfig.isDisabled()) {
            return false;
        }
        return "numberOrEmoji".equals(name) && "emoji".equals(group);
    }

    public static boolean isSuperMiniDic() {
        return (TextUtils.equals("superMiniDic", name) && TextUtils.equals("on", group)) || true;
    }

    public static int getKeyboardVoiceEntry() {
        if (DebugLog.DEBUG) DebugLog.d("AbTestMananger", "isKeyboardVoiceEntryTest sName " + name + ";sGroup " + group);
        // Maps the keyboardVoiceEntry group to an index: A gives 0, B gives 1, and any other
        // group, or any other test name, gives 2.
        if (TextUtils.equals("keyboardVoiceEntry", name)) {
            if (TextUtils.equals("A", group)) {
                return 0;
            } else if (TextUtils.equals("B", group)) {
                return 1;
            } else {
                return 2;
            }
        }
        return 2;
    }

    public static String getKeyboardVoiceEntryLabel() {
        // Mirrors getKeyboardVoiceEntry, so indexes 0, 1 and 2 pair with labels A, B and C.
        if (TextUtils.equals("keyboardVoiceEntry", name)) {
            if (TextUtils.equals("A", group)) {
                return "A";
            } else if (TextUtils.equals("B", group)) {
                return "B";
            } else {
                return "C";
            }
        }
        return "C";
    }

    private static void genNumberRowGroup() {
        if (DebugLog.DEBUG) DebugLog.d("AbTestMananger", "genNumberRowGroup");

        // Only the groups close and open write settings; any other numberRow group leaves the
        // stored number row and symbol hint values untouched.
        if (!DebugConfig.isDisabled() && "numberRow".equals(name)) {
            if ("close".equals(group)) {
                NumberSymbolABPolicy.setNumberRowEnabled(AppContextHolder.getInstance().getContext(), false);
                NumberSymbolABPolicy.setSymbolHintEnabled(AppContextHolder.getInstance().getContext(), false);
            } else if ("open".equals(group)) {
                NumberSymbolABPolicy.setNumberRowEnabled(AppContextHolder.getInstance().getContext(), true);
                NumberSymbolABPolicy.setSymbolHintEnabled(AppContextHolder.getInstance().getContext(), true);
            }
        }
    }
}
