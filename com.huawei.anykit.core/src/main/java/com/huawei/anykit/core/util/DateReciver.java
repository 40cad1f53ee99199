package com.huawei.anykit.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as the parts show and store them: yyyy-MM-dd HH:mm:ss.
 */
public final class DateReciver {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private DateReciver() {
    }

    public static String getCurrentDateTime() {
        return getStanderDateTime(new Date());
    }

    public static String getStanderDateTime(Date date) {
        return new SimpleDateFormat(FORMAT).format(date);
    }
}
