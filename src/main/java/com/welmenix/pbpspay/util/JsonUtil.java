/*
 * Holds one shared Gson for JSON conversion; fromJson maps malformed input, a JsonParseException,
 * to null, so callers check for null instead of catching.
 */
package com.welmenix.pbpspay.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * 解析失败时返回null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
