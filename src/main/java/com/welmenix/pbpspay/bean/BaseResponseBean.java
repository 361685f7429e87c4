/*
 * Common fields of every pay-server response. They are read-only here, so only deserialization
 * fills them; subclasses add their own payload fields.
 */
package com.welmenix.pbpspay.bean;

/**
 * 服务器响应的公共字段：flag为"0000000"表示成功
 */
public class BaseResponseBean {
    private String flag;
    private String h_resCode;
    private String type;
    private String _isException_;
    private String msg;

    public String getFlag() {
        return flag;
    }

    public String getH_resCode() {
        return h_resCode;
    }

    public String getType() {
        return type;
    }

    public String get_isException_() {
        return _isException_;
    }

    public String getMsg() {
        return msg;
    }
}
