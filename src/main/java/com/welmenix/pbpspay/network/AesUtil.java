/*
 * Encrypts and decrypts byte data with AES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text without line breaks. The caller's key string is turned into raw key bytes by
 * KeyDecoder and wrapped as an AES key spec. encrypt runs the cipher and then Base64-encodes the
 * output; decrypt Base64-decodes first and then runs the cipher. Both log any failure and return
 * null, so callers must check for null.
 */
package com.welmenix.pbpspay.network;

import android.util.Base64;

import com.welmenix.pbpspay.log.LogUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    /**
     * 将字节数据编码后转为String
     */
    public static String toUtf8String(byte[] value) {
        // Java guarantees UTF-8 support, so the fallback branch only satisfies the checked
        // exception.
        String charset = "utf-8";
        byte[] decoded = Base64.encode(value, Base64.NO_WRAP);
        try {
            return new String(decoded, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(decoded, Charset.defaultCharset());
        }
    }

    /**
     * AES加密
     *
     * @param value 明文字节数据
     * @return String 密文String字符串
     */
    public static String encrypt(byte[] value, String key) {
        String cryptoPro = "AES/ECB/PKCS5Padding";
        try {
            Key sKeySpec = buildKey(decodeKey(key));
            // 根据密钥，对Cipher初始化，这里是加密操作
            Cipher cipher = Cipher.getInstance(cryptoPro);
            cipher.init(Cipher.ENCRYPT_MODE, sKeySpec);
            // doFinal pads the plaintext up to a multiple of 16 bytes; e.g. 20 bytes of JSON
            // become 32 cipher bytes and then 44 Base64 characters.
            return toUtf8String(cipher.doFinal(value));
        } catch (Exception e) {
            LogUtil.error("AES加密错误！" + e);
        }
        return null;
    }

    /**
     * 将密文String解码为字节数组
     */
    public static byte[] toEncodedBytes(String value) {
        String charset = "utf-8";
        byte[] bytes;
        try {
            bytes = value.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            bytes = value.getBytes(Charset.defaultCharset());
        }
        return Base64.decode(bytes, Base64.NO_WRAP);
    }

    /**
     * AES解密
     *
     * @param value 加密的密文String字符串
     * @return 解密后的明文字节数据
     */
    public static byte[] decrypt(String value, String key) {
        String cryptoPro = "AES/ECB/PKCS5Padding";
        try {
            // The input must be NO_WRAP Base64 as produced by encrypt; malformed text makes
            // Base64.decode throw, which is logged below and turns into null.
            byte[] encrypted = toEncodedBytes(value);
            Key sKeySpec = buildKey(decodeKey(key));
            Cipher cipher = Cipher.getInstance(cryptoPro);
            cipher.init(Cipher.DECRYPT_MODE, sKeySpec);
            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            LogUtil.error("AES解密错误！" + e);
        }
        return null;
    }

    /**
     * 构造密钥
     *
     * @param key 密钥
     */
    private static Key buildKey(byte[] key) {
        return new SecretKeySpec(key, "AES");
    }

    /**
     * 将密钥字符串解码为字节数组
     */
    private static byte[] decodeKey(String value) {
        return KeyDecoder.decode(value);
    }
}
