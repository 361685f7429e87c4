/*
 * Builds the OkHttp requests that HttpManager sends: newRequestBuilder fills in fixed and stored
 * headers, and buildRequest finishes that same builder as a tagged POST.
 */
package com.welmenix.pbpspay.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.welmenix.pbpspay.log.LogUtil;

import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestHelper {

    public static Request.Builder newRequestBuilder(Context context, String reqTime) {
        // Stored uid, yid and cookie values are read from the "spInfo" preferences and sent as
        // empty strings when absent.
        SharedPreferences preferences = context.getSharedPreferences("spInfo", Context.MODE_PRIVATE);
        LogUtil.debug("tag", "header-----uid=" + preferences.getString("uid", "") + ", yid=" + preferences.getString("yid", ""));
        // clentid "101" and trantm reqTime are the inputs HttpManager.generateOtp hashes into the
        // body key, and type "0" is the marker that getOtp checks on replies.
        return new Request.Builder()
                .header("Content-Type", "application/json; charset=UTF-8")
                .addHeader("Cache-Control", "no-cache")
                .addHeader("Accept-Charset", "UTF-8")
                .addHeader("cookie", preferences.getString("cookie", ""))
                .addHeader("uid", preferences.getString("uid", ""))
                .addHeader("yid", preferences.getString("yid", ""))
                .addHeader("clentid", "101")
                .addHeader("trantm", reqTime)
                .addHeader("keyversion", "")
                .addHeader("type", "0")
                .addHeader("Connection", "close")
                .addHeader("srcver", "SA-3.0.1");
    }

    public static Request buildRequest(Context context, Object tag, String url, RequestBody requestBody, Request.Builder builder) {
        return builder.post(requestBody)
                .url(url)
                .tag(tag)
                .build();
    }
}
