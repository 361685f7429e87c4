package com.welmenix.pbpspay.bean;

/**
 * X / X1 / X2 钱包支付参数
 */
public class XPayBean extends BaseBean {
    private String Xvalue;

    public String getXvalue() {
        return Xvalue;
    }
}
