/*
 * Responds to system locale changes by calling SubtypeManager.restoreLocaleSubtype and recording
 * the new default locale. It does this only when this input method is not both enabled and
 * currently selected.
 */
package com.baidu.alredor.inputmethod.subtype;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;

import java.util.Locale;

/**
 * Syncs the keyboard language with the system language. Does nothing while this IME is
 * enabled and selected.
 */
public class SystemLocaleChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DebugLog.DEBUG) {
            DebugLog.v("SystemLocaleChangedReceiver",
                    "mReceiver  onReceive  intent.getAction(): " + intent.getAction());
        }
        // Any other broadcast action returns at once.
        if (!intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("SystemLocaleChangedReceiver", "Language change = " + Locale.getDefault());
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // check Ime enabled
        if (!(InputMethodUtils.isImeEnabled(context, inputMethodManager)
                && InputMethodUtils.isCurrentImeSelected(context, inputMethodManager))) {
            // Saves the new default locale string (for example "fr_FR") under key_system_locale in
            // the multi-process preferences, after the subtype is restored.
            SubtypeManager.restoreLocaleSubtype();
            AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_system_locale",
                    Locale.getDefault().toString());
        }
    }
}
