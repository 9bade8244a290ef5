/*
 * Reports whether the device has a mobile or Wi-Fi connection that is up or being set up, asking
 * the system ConnectivityManager about each type separately.
 */
package com.alvara.shenguan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 判断网络连接
 *
 */
public class CheckConnect {
    public static Boolean checkConnectivity(Context mContext) {
        // Stays true unless both types are missing or idle, so a connecting Wi-Fi link alone
        // yields true.
        Boolean ret = true;
        ConnectivityManager connMan = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // 设备可能没有某种网络类型，此时返回 null
        if ((mobile == null || !mobile.isConnectedOrConnecting())
                && (wifi == null || !wifi.isConnectedOrConnecting())) {
            ret = false;
        }
        return ret;
    }
}
