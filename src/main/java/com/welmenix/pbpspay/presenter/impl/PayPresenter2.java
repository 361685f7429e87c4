/*
 * Presenter for the cashier page that returns the UniWallet download address and polls the server
 * for a WeChat order's payment status. requestPayStatus fixes a deadline three minutes ahead and
 * starts queryPayStatus, which sends a request and, while the server reports the order unpaid,
 * reschedules itself on a main-thread handler every five seconds. A paid status sends the
 * "afterWXPaySuccess" broadcast that WXPayBroadCast turns into onWeChatPaySuccess; any other
 * status, a request error, a passed deadline or a finishing Activity ends the polling.
 */
package com.welmenix.pbpspay.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.welmenix.pbpspay.bean.BaseResponseBean;
import com.welmenix.pbpspay.bean.QueryPayResultReqBean;
import com.welmenix.pbpspay.bean.QueryPayResultResBean;
import com.welmenix.pbpspay.common.AppConfig;
import com.welmenix.pbpspay.log.LogUtil;
import com.welmenix.pbpspay.mvp.view.PayView;
import com.welmenix.pbpspay.network.HttpManager;
import com.welmenix.pbpspay.network.ResponseCallback;

/**
 * 收银台：UniWallet下载地址，微信订单支付状态查询
 */
public class PayPresenter2<V extends PayView> {
    /** 微信订单支付状态查询 */
    public static final String QUERY_WX_PAY_STATUS_URL = "/pay/queryWxPayStatus";
    /** 微信订单未支付时再次查询的间隔与最长等待时间 */
    private static final long QUERY_INTERVAL_MS = 5000;
    /**
     * 3 * 60 * 1000 = 180000 ms; with instant responses queries run at 0, 5, … 180 s, 37 in all,
     * because a reschedule needs now + 5000 <= deadline.
     */
    private static final long QUERY_TIMEOUT_MS = 3 * 60 * 1000;

    private V view;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PayPresenter2(V view) {
        this.view = view;
    }

    /**
     * UniWallet下载地址
     */
    public String getPayUrl() {
        return AppConfig.UNIWALLET_DOWNLOAD_URL;
    }

    /**
     * 微信支付发起后等待订单支付：未支付时每隔几秒再查，至多几分钟，页面关闭即停；已支付时发送afterWXPaySuccess广播
     */
    public void requestPayStatus(String outTradeNo) {
        queryPayStatus(outTradeNo, SystemClock.uptimeMillis() + QUERY_TIMEOUT_MS);
    }

    private void queryPayStatus(final String outTradeNo, final long deadline) {
        // The view must also be a Context, or this cast throws ClassCastException; it is captured
        // for the request, the broadcast and the finishing check.
        final Context context = (Context) view;
        QueryPayResultReqBean bean = new QueryPayResultReqBean();
        bean.setOrderNo(outTradeNo);
        HttpManager.getInstance().request(context, QUERY_WX_PAY_STATUS_URL, bean, false,
                new ResponseCallback<QueryPayResultResBean>(QueryPayResultResBean.class) {
                    @Override
                    public void onSuccess(QueryPayResultResBean res, String resultJson) {
                        LogUtil.debug("tag", "wechat order " + outTradeNo + " status=" + res.getPayStatus());
                        // Only an unpaid status within the deadline schedules another query; the
                        // check uses uptimeMillis, the same clock postDelayed counts on.
                        if (QueryPayResultResBean.STATUS_PAID.equals(res.getPayStatus())) {
                            context.sendBroadcast(new Intent("afterWXPaySuccess"));
                        } else if (QueryPayResultResBean.STATUS_NO_PAY.equals(res.getPayStatus())
                                && SystemClock.uptimeMillis() + QUERY_INTERVAL_MS <= deadline) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A context that is not an Activity cannot be checked, so
                                    // polling continues for it until the deadline.
                                    if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
                                        queryPayStatus(outTradeNo, deadline);
                                    }
                                }
                            }, QUERY_INTERVAL_MS);
                        }
                    }

                    @Override
                    public void onError(BaseResponseBean responseError, String resultJson) {
                        // Errors are only logged; polling stops here.
                        LogUtil.error("requestPayStatus error: " + resultJson);
                    }
                });
    }
}
