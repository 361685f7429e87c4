/*
 * Carries only a state string, with a getter and no setter.
 */
package com.welmenix.pbpspay.bean;

/**
 * 缴费结果
 */
public class ResultInfo extends BaseBean {
    private String state;

    public String getState() {
        return state;
    }
}
