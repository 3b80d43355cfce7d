package com.jallelor.bluegogo.libcommon.utils;

import java.util.Calendar;

/**
 * Whether a time (milliseconds since the epoch) falls on today's date, in local time.
 */
public class DayRangeUtil {

    public static boolean isWithinToday(long millis) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        return millis >= start.getTimeInMillis() && millis < end.getTimeInMillis();
    }
}
