package com.baidu.simeji.dictionary;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.simeji.dictionary.manager.DictionaryUpdateReceiver;
import com.appcontext.AppContextProvider;

/**
 * Asks the keyboard to reload the current dictionary, after a new one was installed.
 */
public final class DictionaryRefresher {
    private static final DictionaryRefresher INSTANCE = new DictionaryRefresher();

    private DictionaryRefresher() {
    }

    public static DictionaryRefresher getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        Intent intent = new Intent(DictionaryUpdateReceiver.ACTION_UPDATE_DICTIONARY);
        LocalBroadcastManager.getInstance(AppContextProvider.AppContextHolder.getInstance().getContext())
                .sendBroadcast(intent);
    }
}
