/*
 * Bank-page form data plus ID, which has a getter but no setter.
 */
package com.welmenix.pbpspay.bean;

/**
 * H5 下发的银行支付（A）订单信息
 */
public class BankInfoBean extends PayHtmlBean {
    private String ID;

    public String getID() {
        return ID;
    }
}
