/*
 * Receives one request's outcome: the JSON result, an error text, or cancellation.
 */
package com.welmenix.pbpspay.network;

/**
 * 网络请求结果回调
 */
public interface ResultCallback {
    void onResult(String resultJson);

    void onFailure(String errorText);

    void onCancel();
}
