package com.welmenix.pbpspay.presenter.impl;

import android.content.Context;
import android.content.Intent;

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

    private V view;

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
     * 查询微信订单，已支付时发送afterWXPaySuccess广播
     */
    public void requestPayStatus(String outTradeNo) {
        final Context context = (Context) view;
        QueryPayResultReqBean bean = new QueryPayResultReqBean();
        bean.setOrderNo(outTradeNo);
        HttpManager.getInstance().request(context, QUERY_WX_PAY_STATUS_URL, bean, false,
                new ResponseCallback<QueryPayResultResBean>(QueryPayResultResBean.class) {
                    @Override
                    public void onSuccess(QueryPayResultResBean res, String resultJson) {
                        LogUtil.debug("tag", "wechat order " + outTradeNo + " status=" + res.getPayStatus());
                        if (QueryPayResultResBean.STATUS_PAID.equals(res.getPayStatus())) {
                            context.sendBroadcast(new Intent("afterWXPaySuccess"));
                        }
                    }

                    @Override
                    public void onError(BaseResponseBean responseError, String resultJson) {
                        LogUtil.error("requestPayStatus error: " + resultJson);
                    }
                });
    }
}
