/*
 * Receives a web payment query outcome: paid with its result, refunded, unpaid, or onQueryWeiMing.
 */
package com.welmenix.pbpspay.mvp.view;

import com.welmenix.pbpspay.bean.QueryPayResultResBean;

/**
 * 网页支付结果查询回调
 */
public interface PayWebView {
    void onQueryPaySuccess(QueryPayResultResBean result);

    void onQueryRefundSuccess();

    void onQueryNoPay();

    void onQueryWeiMing();
}
