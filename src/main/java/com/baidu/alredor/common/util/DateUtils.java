package com.baidu.alredor.common.util;

import java.util.Calendar;

/**
 * Date checks on stored timestamps.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Whether the time, in milliseconds, falls on the current day in the local time zone.
     */
    public static boolean isToday(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
