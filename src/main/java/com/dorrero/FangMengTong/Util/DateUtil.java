/*
 * Two static converters for server text: a full date-time string to a Date, and a seconds count to
 * whole minutes.
 */
package com.dorrero.FangMengTong.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /**
     * Parses "yyyy-MM-dd HH:mm:ss", e.g. "2014-05-01 08:30:00".
     */
    public static Date parseLongDate(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
    }

    /**
     * Seconds, as text, to whole minutes, rounded down: "150" gives 2.
     */
    public static long convertToMinute(String seconds) {
        // trim allows surrounding spaces. Text that is not a whole number throws
        // NumberFormatException.
        return Long.parseLong(seconds.trim()) / 60;
    }
}
