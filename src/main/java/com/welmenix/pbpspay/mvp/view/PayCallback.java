/*
 * Receives WeChat pay success, or the Intent returned by the mini-program cashier.
 */
package com.welmenix.pbpspay.mvp.view;

import android.content.Intent;

/**
 * 微信支付结果回调
 */
public interface PayCallback {
    void onWeChatPaySuccess();

    void onWechatCashierResult(Intent intent);
}
