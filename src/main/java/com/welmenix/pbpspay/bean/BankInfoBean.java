package com.welmenix.pbpspay.bean;

/**
 * H5 下发的银行支付（A）订单信息
 */
public class BankInfoBean extends BaseBean {
    private String ID;
    private String param;
    private String signData;
    private String orderNo;
    private String orderNote;
    private String orderTimeoutDate;
    private String orderUrl;
    private String orderAmount;
    private String orderTime;
    private String payType;
    private String action;
    private String curCode;
    private String merchantNo;

    public String getID() {
        return ID;
    }

    public String getParam() {
        return param;
    }

    public String getSignData() {
        return signData;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public String getOrderTimeoutDate() {
        return orderTimeoutDate;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getPayType() {
        return payType;
    }

    public String getAction() {
        return action;
    }

    public String getCurCode() {
        return curCode;
    }

    public String getMerchantNo() {
        return merchantNo;
    }
}
