/*
 * Pay parameters that BPayFeeHlper builds from the H5 JSON through JsonUtil.fromJson and sends as
 * the token request. Fields are matched by name, so each field name is a key in that JSON. Only
 * setters exist, so native code can add user and token values before the object is sent.
 */
package com.welmenix.pbpspay.bean;

/**
 * 缴费参数：H5 传入，原生补充用户与令牌信息后回传 H5
 */
public class PayInfoCriteria extends BaseBean {
    private String userFlags;
    private String wxAppId;
    private String thdid;
    private String auth;
    private String macIP;
    private String version;

    public void setUserFlags(String userFlags) {
        this.userFlags = userFlags;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public void setThdid(String thdid) {
        this.thdid = thdid;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setMacIP(String macIP) {
        this.macIP = macIP;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
