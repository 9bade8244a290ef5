package com.alvara.shenguan.utils;

/**
 * 字符串判断
 */
public class StringUtils {

    /**
     * True for null, "" or text made only of whitespace.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
