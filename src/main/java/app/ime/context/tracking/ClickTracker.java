package app.ime.context.tracking;

import com.baidu.alredor.common.statistic.StatisticUtil;

/**
 * Opens and closes a pending statistics batch around a click on a predicted word, so the records
 * gathered so far are flushed when the last open batch is submitted.
 */
public final class ClickTracker {

    /**
     * Every prepare must be followed by one submit.
     */
    public static void prepare() {
        StatisticUtil.acquirePending();
    }

    public static void submit() {
        StatisticUtil.releasePending();
    }
}
