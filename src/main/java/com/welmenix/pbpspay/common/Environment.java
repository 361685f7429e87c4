/*
 * Run environments; AppConfig.env starts at DEV.
 */
package com.welmenix.pbpspay.common;

public enum Environment {
    DEV, PRO
}
