/*
 * Formats a millisecond duration as zero-padded hours:minutes:seconds, dropping the leftover
 * milliseconds.
 */
package com.cyleto.maxtouch.utils;

// 将毫秒时长格式化为 时:分:秒
public final class TimeFormatter {
    /**
     * For example, 3725000 ms is 3725 s, which becomes 62 min 5 s and then 1 h 2 min, giving
     * "01:02:05"; hours never wrap at 24.
     */
    public static String formatDuration(int milliseconds) {
        int second = milliseconds / 1000;
        int minute = 0;
        int hour = 0;

        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }

        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        String timeFormat = twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second);
        return timeFormat;
    }

    /**
     * Pads single-digit values with a leading zero.
     */
    private static String twoDigits(int i) {
        return (i < 10) ? "0" + i : String.valueOf(i);
    }

}
