/*
 * Holds the bank payment page's form values as strings, with a plain getter and setter for each
 * and no checks or conversion. It arrives as ProcessRequestResponse.otherInfo, and BankInfoBean
 * extends it with an ID. As a BaseBean it is Serializable, so it can travel in an Intent extra.
 */
package com.welmenix.pbpspay.bean;

/**
 * 网页支付（银行页面）表单数据
 */
public class PayHtmlBean extends BaseBean {
    /**
     * Passed on as received; the bean never computes it or checks it against the other fields.
     */
    private String signData;
    private String orderNo;
    private String orderNote;
    /**
     * A string, not a date: nothing here parses it or compares it with the current time.
     */
    private String orderTimeoutDate;
    private String orderUrl;
    /**
     * Kept as text, so the amount's format, such as its decimal places, is whatever the sender
     * wrote.
     */
    private String orderAmount;
    private String orderTime;
    private String payType;
    private String param;
    private String action;
    private String curCode;
    private String merchantNo;

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public String getOrderTimeoutDate() {
        return orderTimeoutDate;
    }

    public void setOrderTimeoutDate(String orderTimeoutDate) {
        this.orderTimeoutDate = orderTimeoutDate;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCurCode() {
        return curCode;
    }

    public void setCurCode(String curCode) {
        this.curCode = curCode;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }
}
