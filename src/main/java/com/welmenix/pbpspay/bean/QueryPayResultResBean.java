/*
 * Status response read by PayPresenter, which compares payStatus with these string constants. For
 * example, "1" leads to onQueryPaySuccess and "3" to onQueryWeiMing.
 */
package com.welmenix.pbpspay.bean;

/**
 * 订单支付状态查询响应，payStatus：0 未支付，1 已支付，2 已退款，其他 未明
 */
public class QueryPayResultResBean extends BaseResponseBean {
    public static final String STATUS_NO_PAY = "0";
    public static final String STATUS_PAID = "1";
    public static final String STATUS_REFUND = "2";

    private String orderNo;
    private String payStatus;

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayStatus() {
        return payStatus;
    }
}
