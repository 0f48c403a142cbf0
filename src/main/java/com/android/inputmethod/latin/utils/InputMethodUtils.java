/*
 * Reports whether this app's input method is enabled and whether it is the system default. Each
 * check compares the app's package name against InputMethodInfo entries, taken from
 * InputMethodManager or SystemInfoCache. Selection is decided by comparing an entry's id with the
 * secure setting DEFAULT_INPUT_METHOD, which holds the default IME's id. No state is kept between
 * calls; every method reads the system anew.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.baidu.alredor.util.SystemInfoCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities related to IME Frameworks
 */
public final class InputMethodUtils {

    /**
     * Return codes of getImeStatus, ordered from not enabled (0) through enabled (1) to enabled
     * and set as default (2).
     */
    private static final int IME_DISABLED = 0;
    private static final int IME_ENABLED = 1;
    private static final int IME_SELECTED = 2;

    public static boolean isDefaultInputMethod(final Context context, final String imeName) {
        String defaultInputMethod = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // Builds an id of the form "package/imeName" to match against the setting, e.g.
        // "com.example.ime/.LatinIME". TextUtils.equals returns false when the setting is null.
        final String myIme = context.getPackageName() + '/' + imeName;
        return TextUtils.equals(defaultInputMethod, myIme);
    }

    /**
     * The first enabled entry whose package matches decides the result. It is IME_SELECTED only if
     * that entry's id equals the default id, and IME_ENABLED otherwise. No match, an empty package
     * name or a null list gives IME_DISABLED.
     */
    public static int getImeStatus(final Context context, final InputMethodManager imm) {
        final String packageName = context.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return IME_DISABLED;
        }

        final List<InputMethodInfo> enabledInputMethods = imm.getEnabledInputMethodList();
        if (enabledInputMethods == null) {
            return IME_DISABLED;
        }

        List<InputMethodInfo> inputMethodInfoList = new ArrayList<>(enabledInputMethods);
        for (final InputMethodInfo info : inputMethodInfoList) {
            if (info == null) {
                continue;
            }

            if (packageName.equals(info.getPackageName())) {
                final String defaultInputMethodId = Settings.Secure.getString(
                        context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
                // If the setting is absent, equals(null) is false, so a matching enabled IME
                // reports IME_ENABLED.
                if (info.getId().equals(defaultInputMethodId)) {
                    return IME_SELECTED;
                }
                return IME_ENABLED;
            }
        }

        return IME_DISABLED;

    }

    /**
     * Returns true as soon as any enabled entry belongs to this package. It does not consult the
     * default setting.
     */
    public static boolean isImeEnabled(final Context context, final InputMethodManager imm) {
        String packageName = context.getPackageName();

        List<InputMethodInfo> inputMethodInfoList = imm.getEnabledInputMethodList();
        if (inputMethodInfoList != null) {
            inputMethodInfoList = new ArrayList<>(inputMethodInfoList);
            for (final InputMethodInfo info : inputMethodInfoList) {
                if (packageName.equals(info.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes the first entry from SystemInfoCache whose package matches this app. It is true only
     * when that entry's id equals the default id; no match or a null list gives false.
     */
    public static boolean isCurrentImeSelected(final Context context, final InputMethodManager imm) {

        String defaultInputMethodId = null;
        String packageName = context.getPackageName();
        List<InputMethodInfo> inputMethodInfoList = SystemInfoCache.getInputMethods(imm);
        InputMethodInfo inputMethodInfo = null;
        if (inputMethodInfoList != null) {
            for (InputMethodInfo info : inputMethodInfoList) {
                if (packageName.equals(info.getPackageName())) {
                    inputMethodInfo = info;
                    break;
                }
            }
        }

        defaultInputMethodId= Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);

        return inputMethodInfo != null && inputMethodInfo.getId().equals(defaultInputMethodId);
    }

    /**
     * Reverse lookup from the default IME id to its package name. It returns null when the setting
     * is absent, the list is null, or no entry has that id.
     */
    public static String getDefaultImePackageName(final Context context, final InputMethodManager imm) {
        final String defaultInputMethodId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);

        List<InputMethodInfo> inputMethodInfoList = SystemInfoCache.getInputMethods(imm);
        if (inputMethodInfoList == null) {
            return null;
        }
        for (InputMethodInfo info : inputMethodInfoList) {
            if (defaultInputMethodId != null && defaultInputMethodId.equals(info.getId())) {
                return info.getPackageName();
            }
        }

        return null;
    }
}
