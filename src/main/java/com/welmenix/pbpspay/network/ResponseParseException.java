/*
 * Checked exception for a response that could not be parsed, built from a message or a cause.
 */
package com.welmenix.pbpspay.network;

/**
 * 响应报文解析异常
 */
public class ResponseParseException extends Exception {
    public ResponseParseException(String message) {
        super(message);
    }

    public ResponseParseException(Throwable cause) {
        super(cause);
    }
}
