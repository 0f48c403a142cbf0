/*
 * Reloads the current dictionary locale when a broadcast carries ACTION_UPDATE_DICTIONARY.
 * onReceive asks the facilitator to load its current locale again, passing true and the bigram
 * prediction setting. When loading finishes it releases the registered lifecycle sub, or
 * LifecycleSub.EMPTY if none is registered. A receiver made with the no-arg constructor holds an
 * empty manager and does nothing.
 */
package com.baidu.simeji.dictionary.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.simeji.dictionary.facilitator.AbstractDictionaryFacilitator;
import com.baidu.alredor.util.DebugLog;
import com.c.c.LifecycleSub;
import com.c.c.SubRegistry;

public class DictionaryUpdateReceiver extends BroadcastReceiver {
    private final DictionaryManager manager;
    /**
     * Senders must use exactly this string; any other action is ignored.
     */
    public static final String ACTION_UPDATE_DICTIONARY = "com.baidu.simeji.dictionary.manager" + ".c";

    public DictionaryUpdateReceiver() {
        this(new DictionaryManager());
    }

    public DictionaryUpdateReceiver(DictionaryManager dictionaryManager) {
        this.manager = dictionaryManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_UPDATE_DICTIONARY.equals(action)) {
            DictionaryManager dictionaryManager = this.manager;
            // A manager without a facilitator, such as the no-arg one, skips the reload.
            if (dictionaryManager.dictionary != null) {
                // 更新词典
                dictionaryManager.dictionary.loadLocale(dictionaryManager.getCurrentDictionary().getLocale(), true, new AbstractDictionaryFacilitator.LoadCallback() {
                    @Override
                    public final void onLoaded() {
                        SubRegistry registry = SubRegistry.getInstance();
                        LifecycleSub inputSlideSub;
                        if (registry.lifecycleSub == null) {
                            // In debug builds, when isZalbeTia() is true, a missing sub throws
                            // instead of using the fallback.
                            if (DebugLog.DEBUG && registry.isZalbeTia()) {
                                throw new NullPointerException("getInputSlideSub is NULL !");
                            }
                            // Fall back to the default sub when none is registered
                            inputSlideSub = LifecycleSub.EMPTY;
                        } else {
                            inputSlideSub = registry.lifecycleSub;
                        }
                        inputSlideSub.release();
                    }
                }, dictionaryManager.settings.mCurrentSettings.mBigramPredictionEnabled);
            }
        }
    }
}
