package com.alvara.shenguan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间转换
 */
public class TimeUtils {

    /**
     * Server time in epoch milliseconds to "yyyy-MM-dd". A value that is not a number throws
     * NumberFormatException.
     */
    public static String getStrTime(String time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time)));
    }
}
