/*
 * Implemented by the caller of BPayFeeHlper.getToPayFee and kept statically there.
 */
package com.welmenix.pbpspay.common;

/**
 * 付费结果回调：msg为收银台页面返回的结果JSON
 */
public interface IBPayResListener {
    void checkBPay(String msg);
}
