package com.welmenix.pbpspay.mvp.view;

/**
 * 支付页面
 */
public interface PayView {
}
