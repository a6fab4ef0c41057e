/*
 * Parses JSON into the given type with one shared Gson instance; any parse exception is printed
 * and turned into null.
 */
package com.weldarix.vshop.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class ParseUtils {
    private static final Gson gson = new Gson();

    /** Gson parse; null for empty or malformed input. */
    public static <T> T parseJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
