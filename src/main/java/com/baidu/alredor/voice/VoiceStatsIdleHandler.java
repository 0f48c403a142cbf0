/*
 * When the main thread's message queue goes idle, hands one task to a worker pool that records the
 * voice stats key, only when a network is available and the manager reports the service enabled;
 * returning false removes the handler after that first run.
 */
package com.baidu.alredor.voice;

import android.os.MessageQueue;

import com.baidu.simeji.App;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;

public final class VoiceStatsIdleHandler implements MessageQueue.IdleHandler {
    final VoiceSDKManager voiceManager;

    public VoiceStatsIdleHandler(VoiceSDKManager manager) {
        voiceManager = manager;
    }

    @Override
    public final boolean queueIdle() {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                boolean shouldReport = NetworkUtils.isNetworkAvailable(App.getInstance()) && voiceManager.isServiceEnabled();
                if (shouldReport) {
                    StatisticUtil.recordValue(200561, voiceManager.buildStatsKey());
                }
            }
        });
        return false;
    }
}
