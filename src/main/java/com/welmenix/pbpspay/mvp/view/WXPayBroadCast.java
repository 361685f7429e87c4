/*
 * Routes payment broadcasts to a PayCallback by action: "afterWXPaySuccess" calls
 * onWeChatPaySuccess, "wechatPay" passes the whole Intent to onWechatCashierResult, and any other
 * action is ignored.
 */
package com.welmenix.pbpspay.mvp.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 微信支付结果广播：afterWXPaySuccess 支付成功，wechatPay 小程序收银台返回
 */
public class WXPayBroadCast extends BroadcastReceiver {
    private final PayCallback callback;

    public WXPayBroadCast(PayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the constant side keeps a null action from throwing.
        if ("afterWXPaySuccess".equals(intent.getAction())) {
            callback.onWeChatPaySuccess();
        } else if ("wechatPay".equals(intent.getAction())) {
            callback.onWechatCashierResult(intent);
        }
    }
}
