/*
 * Phone number check that ignores its argument, null included.
 */
package com.alvara.shenguan.utils;

public class PhoneIsMobile {
    /**
     * 手机号校验，目前不做检查，始终返回 true
     */
    public static boolean isMobile(String mobiles) {
        return true;
    }
}
