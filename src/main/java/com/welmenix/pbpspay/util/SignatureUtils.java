/*
 * Signs by hashing content followed by timeStamp with SHA-256 over UTF-8 and returning 64
 * lowercase hex characters via StringUtils.toHexString; sign("a", "1") hashes "a1".
 */
package com.welmenix.pbpspay.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 报文签名：SHA-256(content + timeStamp)的十六进制字符串
 */
public class SignatureUtils {

    public static String sign(String content, String timeStamp) {
        // Null parts count as empty strings.
        String source = (content == null ? "" : content) + (timeStamp == null ? "" : timeStamp);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return StringUtils.toHexString(digest.digest(source.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
