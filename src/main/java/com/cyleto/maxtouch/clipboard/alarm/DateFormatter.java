/*
 * Formats a Date with a caller-supplied pattern, using English month and day names.
 */
package com.cyleto.maxtouch.clipboard.alarm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {
    //这里获取的每遍都是一个新的实例,这样线程安全问题就没了
    public static String format2(Date date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        return simpleDateFormat.format(date);
    }
}
