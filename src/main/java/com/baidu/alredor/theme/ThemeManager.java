/*
 * Collects a trace of numbered steps and reports it as statistics events. A lazily created
 * singleton owns a main-looper handler. beginTrace starts the trace and schedules a report four
 * seconds later. The static appendTrace adds steps to the shared buffer. Both do nothing unless
 * FeatureGate is enabled.
 */
package com.baidu.alredor.theme;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.context.FeatureGate;

import com.android.inputmethod.latin.utils.WeakOwnerHandler;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.skins.data.SkinThemeManager;

public class ThemeManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ThemeManager instance;
    /**
     * Static and read by the handler; appendTrace writes to whichever buffer was set last.
     */
    private static StringBuffer logBuffer;
    TrackHandler handler = new TrackHandler(this, Looper.getMainLooper());

    private ThemeManager() {
        logBuffer = new StringBuffer();
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public final void beginTrace(String traceName) {
        if (!FeatureGate.isEnabled()) {
            return;
        }
        // Each call replaces the buffer, dropping steps from an earlier trace. Steps are then
        // added as "-step", so "x_1" becomes "x_1-3-7".
        logBuffer = new StringBuffer(traceName + "_1");
        if (this.handler == null) {
            this.handler = new TrackHandler(this, Looper.getMainLooper());
        }
        // A second beginTrace within 4000 ms queues another message; each reports the buffer as it
        // stands when handled.
        this.handler.sendMessageDelayed(this.handler.obtainMessage(1), 4000L);
    }

    public static void appendTrace(int step) {
        if (!FeatureGate.isEnabled()) {
            return;
        }
        try {
            // Null only before the first getInstance, since the constructor creates it.
            if (logBuffer != null) {
                logBuffer.append("-" + step);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * How many skins are installed: the skins the skin list holds.
     */
    public final int getThemeCount() {
        return SkinThemeManager.getInstance().skinList.size();
    }

    public static final class TrackHandler extends WeakOwnerHandler<ThemeManager> {
        public TrackHandler(ThemeManager themeManager, Looper looper) {
            super(themeManager, looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // The owner is held weakly; once the manager is gone, messages are ignored.
            if ((ThemeManager) ownerReference.get() == null) {
                return;
            }
            // Event 200910 is logged for every non-empty trace, and 200909 as well when
            // ThemeManager2 has no current theme.
            if (msg.what == 1 && ThemeManager.logBuffer != null && !TextUtils.isEmpty(ThemeManager.logBuffer.toString())) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("ManagerTracker", "ThemeManager log process : " + ThemeManager.logBuffer.toString());
                }
                if (ThemeManager2.getInstance().currentTheme == null) {
                    StatisticLogger.logEvent(200909, ThemeManager.logBuffer.toString());
                }
                StatisticLogger.logEvent(200910, ThemeManager.logBuffer.toString());
            }
        }
    }
}
