/*
 * Request body for PayPresenter's status query; it carries only orderNo.
 */
package com.welmenix.pbpspay.bean;

/**
 * 订单支付状态查询请求
 */
public class QueryPayResultReqBean {
    private String orderNo;

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
