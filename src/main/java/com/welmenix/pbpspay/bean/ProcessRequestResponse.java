/*
 * Wrapper whose otherInfo is the bank form. It stays null until it is set or deserialized.
 */
package com.welmenix.pbpspay.bean;

/**
 * 网页支付请求数据，otherInfo 为银行页面表单
 */
public class ProcessRequestResponse extends BaseBean {
    private PayHtmlBean otherInfo;

    public PayHtmlBean getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(PayHtmlBean otherInfo) {
        this.otherInfo = otherInfo;
    }
}
