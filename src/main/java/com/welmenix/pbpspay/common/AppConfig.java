/*
 * Static settings: the server, H5 and download addresses, the app id and link values, and the DEV
 * or PRO environment. The fields are public and not final, so any code can change them at run
 * time.
 */
package com.welmenix.pbpspay.common;

import com.welmenix.pbpspay.BaseDemoApplication;
import com.welmenix.pbpspay.util.NetworkUtils;

/**
 * 应用配置：服务器地址、微信参数、运行环境
 */
public class AppConfig {
    /** 支付服务器地址 */
    public static String BASE_URL = "http://127.0.0.1:8081";
    /** H5页面地址 */
    public static String H5_BASE_URL = "http://127.0.0.1:8082";
    /** UniWallet下载地址 */
    public static String UNIWALLET_DOWNLOAD_URL = "http://127.0.0.1:8082/download/uniwallet";
    public static String wxAppId = "wx0000000000000000";
    public static String wxUniversalLink = "https://127.0.0.1/wxlink/";
    public static Environment env = Environment.DEV;

    public static String getVersion() {
        return "3.0.1";
    }

    public static boolean isNetworkAvailable() {
        // Needs BaseDemoApplication.onCreate to have run, since getInstance returns null before
        // that.
        return NetworkUtils.isNetworkAvailable(BaseDemoApplication.getInstance().getContext());
    }

    public static boolean isNetworkReady() {
        return isNetworkAvailable();
    }
}
