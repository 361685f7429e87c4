package com.welmenix.pbpspay.base.presenter;

/**
 * 钱包支付页面
 */
public interface PayWalletView {
}
