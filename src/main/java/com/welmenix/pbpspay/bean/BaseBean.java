/*
 * Serializable root of the beans, with a fixed serialVersionUID.
 */
package com.welmenix.pbpspay.bean;

import java.io.Serializable;

/**
 * 数据对象基类：可放入 Intent / Bundle
 */
public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
