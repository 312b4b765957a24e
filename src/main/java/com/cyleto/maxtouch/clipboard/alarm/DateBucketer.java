package com.cyleto.maxtouch.clipboard.alarm;

import java.util.Date;

public final class DateBucketer {
    /**
     * @param epochMillis timestamp of the time the date was created
     * @return 0 == today (or older than the day before yesterday), 1 == yesterday, 2 == the day before yesterday
     */
    @SuppressWarnings("WrongConstant") public static Integer classify(long epochMillis) {
        long dd = System.currentTimeMillis();
        Date date = new Date(dd);
        // This is the start of today, with the current millisecond part kept. For example, at
        // 14:30:05.250 it gives 00:00:00.250. Each earlier day is assumed to be exactly 24 hours
        // long.
        long l_date = dd - (date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds()) * 1000;
        return epochMillis >= l_date ? 0 :
                epochMillis >= l_date - 86400000 ? 1 :
                        epochMillis >= l_date - 86400000 - 86400000 ? 2 :
                                0;
    }
}
