/*
 * Asks the pay server for an order's status and tells the view which of four outcomes applies.
 * queryPayResult sends the request bean to QUERY_PAY_RESULT_URL through HttpManager and maps
 * payStatus as follows. "1" goes to onQueryPaySuccess with the response, "2" to
 * onQueryRefundSuccess and "0" to onQueryNoPay. Anything else, including null, goes to
 * onQueryWeiMing.
 */
package com.welmenix.pbpspay.base.presenter;

import android.app.Activity;

import com.welmenix.pbpspay.bean.BaseResponseBean;
import com.welmenix.pbpspay.bean.QueryPayResultReqBean;
import com.welmenix.pbpspay.bean.QueryPayResultResBean;
import com.welmenix.pbpspay.log.LogUtil;
import com.welmenix.pbpspay.mvp.view.PayWebView;
import com.welmenix.pbpspay.network.HttpManager;
import com.welmenix.pbpspay.network.ResponseCallback;

/**
 * 网页支付：向支付服务器查询订单支付结果
 */
public class PayPresenter<V extends PayWebView> {
    /** 支付结果查询 */
    public static final String QUERY_PAY_RESULT_URL = "/pay/queryPayResult";

    private V view;

    public PayPresenter(V view) {
        this.view = view;
    }

    public void queryPayResult(Activity activity, QueryPayResultReqBean bean) {
        HttpManager.getInstance().request(activity, QUERY_PAY_RESULT_URL, bean, false,
                new ResponseCallback<QueryPayResultResBean>(QueryPayResultResBean.class) {
                    @Override
                    public void onSuccess(QueryPayResultResBean res, String resultJson) {
                        // The constants are compared from the left, so a null payStatus falls
                        // through to onQueryWeiMing instead of throwing.
                        if (QueryPayResultResBean.STATUS_PAID.equals(res.getPayStatus())) {
                            view.onQueryPaySuccess(res);
                        } else if (QueryPayResultResBean.STATUS_REFUND.equals(res.getPayStatus())) {
                            view.onQueryRefundSuccess();
                        } else if (QueryPayResultResBean.STATUS_NO_PAY.equals(res.getPayStatus())) {
                            view.onQueryNoPay();
                        } else {
                            view.onQueryWeiMing();
                        }
                    }

                    @Override
                    public void onError(BaseResponseBean responseError, String resultJson) {
                        LogUtil.error("queryPayResult error: " + resultJson);
                        // A request error is reported the same way as an unknown status, so the
                        // view cannot tell them apart.
                        view.onQueryWeiMing();
                    }
                });
    }
}
