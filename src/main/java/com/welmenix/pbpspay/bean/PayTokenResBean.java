/*
 * Token response. BPayFeeHlper passes token and auth on as the "token" and "auth" extras of
 * PayChannelWebActivity.
 */
package com.welmenix.pbpspay.bean;

/**
 * 付费令牌响应：token与auth交给收银台页面
 */
public class PayTokenResBean extends BaseResponseBean {
    private String token;
    private String auth;

    public String getToken() {
        return token;
    }

    public String getAuth() {
        return auth;
    }
}
