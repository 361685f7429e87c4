/*
 * Turns a hex string into bytes, two characters per byte, so "0aff" gives {0x0a, -1}; an odd
 * trailing character is dropped and non-hex text throws NumberFormatException.
 */
package com.welmenix.pbpspay.network;

/**
 * 密钥解码：otp为MD5的十六进制字符串，解码为16字节的AES密钥
 */
public class KeyDecoder {

    public static byte[] decode(String otp) {
        int len = otp.length() / 2;
        byte[] key = new byte[len];
        for (int i = 0; i < len; i++) {
            key[i] = (byte) Integer.parseInt(otp.substring(i * 2, i * 2 + 2), 16);
        }
        return key;
    }
}
