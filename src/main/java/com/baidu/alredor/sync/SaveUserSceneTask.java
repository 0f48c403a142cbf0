/*
 * Stores the given scene under the preference key that ImeStatisticsTask later reads into its
 * report, then has the statistic logger save its print queue.
 */
package com.baidu.alredor.sync;

import com.baidu.alredor.AppContextHolder;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.preferences.MultiPreferenceCache;

import java.util.concurrent.Callable;

/**
 * 保存用户的scene
 */
public final class SaveUserSceneTask implements Callable<Void> {
    final String scene;

    public SaveUserSceneTask(String scene) {
        this.scene = scene;
    }

    @Override
    public Void call() {
        MultiPreferenceCache.putString(AppContextHolder.getContext(), "key_user_scene", scene);
        StatisticLogger.savePrintQueue();
        return null;
    }
}
