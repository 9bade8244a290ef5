package com.alvara.shenguan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 共享属性
 *
 */
public class ShareUtil {
    private SharedPreferences.Editor editor = null;

    /**
     * netState is used as the preferences file name. Each call replaces the previous editor.
     */
    public ShareUtil setShareEdit(Context mContext, String netState) {
        SharedPreferences sharedPre = mContext.getSharedPreferences(netState,
                Context.MODE_PRIVATE);
        editor = sharedPre.edit();
        return this;
    }

    /**
     * Does nothing before setShareEdit has been called. Each value is committed to the file.
     */
    public ShareUtil setShareValue(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
            editor.commit();
        }
        return this;
    }
}
