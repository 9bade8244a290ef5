/*
 * Calls RemoteUtils.OutLoginFlag and, when its callback runs, forwards the response's result field
 * to the caller's Handler in a message whose what is 1.
 */
package com.alvara.shenguan.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alvara.sheguan.entity.HttpRequestEntity;

/**
 * 退出登录标示
 *
 */
public class OutToLoginFlag {
    public static void outToLogin(Context mContext, final Handler handler) {
        RemoteUtils.OutLoginFlag(mContext, new WHTTHttpRequestCallBack() {
            @Override
            public void result(Object object) {
                // Precondition: the callback object is an HttpRequestEntity, otherwise this cast
                // throws.
                HttpRequestEntity result = (HttpRequestEntity) object;
                Message message = new Message();
                message.what = 1;
                message.obj = result.result;
                handler.sendMessage(message);
            }
        });
    }
}
