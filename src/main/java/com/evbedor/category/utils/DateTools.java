package com.evbedor.category.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the article lists show them: "yyyy-MM-dd", the form the server's updatetime has.
 */
public class DateTools {

    public static String formatTime(long millis) {
        // A new formatter on each call, since SimpleDateFormat keeps state. The date uses the
        // device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    public static String format(long millis) {
        return formatTime(millis);
    }
}
