/*
 * Reloads the active dictionary when a dictionary-install broadcast arrives for a language the
 * keyboard is using. The receiver keeps the InputMediator given at construction and reaches its
 * dictionary manager and current settings only from onReceive.
 */
package com.baidu.alredor.inputmethod.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.inputmethod.latin.settings2.BaseSettings;
import com.baidu.simeji.App;
import com.baidu.simeji.dictionary.facilitator.AbstractDictionaryFacilitator;
import com.baidu.simeji.inputmethod.InputMediator;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;

public final class DictionaryInstallReceiver extends BroadcastReceiver {
    private final InputMediator inputMediator;

    public DictionaryInstallReceiver(final InputMediator inputMediator) {
        this.inputMediator = inputMediator;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only this exact action string is handled; every other broadcast is ignored.
        if ("com.baidu.simeji.inputmethod.dictionary.DictionaryInstallReceiver".equals(
                intent.getAction())) {
            String lang = intent.getStringExtra("extra_lang");
            String type = intent.getStringExtra("extra_type");
            String locale = intent.getStringExtra("extra_locale");
            boolean hasInstalled = intent.getBooleanExtra("extra_from", false);
            // A reload happens when the current locale string starts with the broadcast language
            // (for example "en" matches "en_US"), when mixed input is active, when the language is
            // EMOJIT in any case, or when the locale extra is "miniIN".
            if (InputMediator.getLocale().toString().startsWith(lang)
                    || SubtypeManager.isMixedInputActive((Subtype) null)
                    || "EMOJIT".equalsIgnoreCase(lang)
                    || TextUtils.equals("miniIN", locale)) {
                // Only type "1" triggers a reload; other types are ignored even for a matching
                // language.
                if (type.equals("1")) {
                    final InputMediator inputMediator = this.inputMediator;
                    final String column1 = "1";
                    if (!TextUtils.isEmpty(column1)) {
                        final BaseSettings settingsSnapshot =
                                inputMediator.inputState.currentSettings;
                        if ("1".equals("1")) {
                            final AbstractDictionaryFacilitator facilitator =
                                    inputMediator.dictionaryManager.dictionary;
                            App.getInstance();
                            // Reloads the current dictionary's own locale, not the broadcast one.
                            // It passes the bigram prediction setting from the settings snapshot
                            // and the extra_from flag, which defaults to false.
                            facilitator.loadLocale(
                                    inputMediator.dictionaryManager.getCurrentDictionary().getLocale(), true,
                                    inputMediator, settingsSnapshot.current.mBigramPredictionEnabled,
                                    hasInstalled);
                        }
                    }
                }
            }
        }
    }
}
