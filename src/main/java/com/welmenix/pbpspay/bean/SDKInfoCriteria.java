/*
 * Phone number and auth code handed in by the host app. Both are plain strings with setters, so
 * either may be null or empty.
 */
package com.welmenix.pbpspay.bean;

/**
 * 宿主 App 启动首页时传入的用户信息（extra "info"）
 */
public class SDKInfoCriteria extends BaseBean {
    private String phoneNo;
    private String authCode;

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
