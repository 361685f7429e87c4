/*
 * Starts a payment. getToPayFee parses the H5 JSON into PayInfoCriteria and asks the pay server
 * for a token at PAY_TOKEN_URL. On success it opens PayChannelWebActivity with the token, the auth
 * value and the original JSON. The listener is kept in the static payResListener, and each new
 * call overwrites it.
 */
package com.welmenix.pbpspay.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welmenix.pbpspay.activity.PayChannelWebActivity;
import com.welmenix.pbpspay.bean.BaseResponseBean;
import com.welmenix.pbpspay.bean.PayInfoCriteria;
import com.welmenix.pbpspay.bean.PayTokenResBean;
import com.welmenix.pbpspay.log.LogUtil;
import com.welmenix.pbpspay.network.HttpManager;
import com.welmenix.pbpspay.network.ResponseCallback;
import com.welmenix.pbpspay.util.JsonUtil;
import com.welmenix.pbpspay.util.StringUtils;

/**
 * 付费流程：向支付服务器申请付费令牌，打开收银台页面
 */
public class BPayFeeHlper {
    /** 付费令牌申请 */
    public static final String PAY_TOKEN_URL = "/pay/getPayToken";

    public static IBPayResListener payResListener;

    public static void getToPayFee(final Context context, final String paramJson, IBPayResListener listener) {
        // Stored before the request is made, so the listener stays in place even when the request
        // fails.
        payResListener = listener;
        PayInfoCriteria criteria = JsonUtil.fromJson(paramJson, PayInfoCriteria.class);
        HttpManager.getInstance().request(context, PAY_TOKEN_URL, criteria, true,
                new ResponseCallback<PayTokenResBean>(PayTokenResBean.class) {
                    @Override
                    public void onSuccess(PayTokenResBean res, String resultJson) {
                        Intent intent = new Intent(context, PayChannelWebActivity.class);
                        intent.putExtra("token", res.getToken());
                        // The raw JSON is passed on, not the parsed criteria.
                        intent.putExtra("payInfo", paramJson);
                        intent.putExtra("auth", res.getAuth());
                        // A context that is not an activity, such as the application, cannot start
                        // an activity without NEW_TASK.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }

                    @Override
                    public void onError(BaseResponseBean responseError, String resultJson) {
                        LogUtil.error("getToPayFee error: " + resultJson);
                        // Falls back to the raw response text when no error bean was parsed. A
                        // null or empty message shows no toast.
                        String msg = responseError != null ? responseError.getMsg() : resultJson;
                        if (StringUtils.isNotEmpty(msg)) {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
