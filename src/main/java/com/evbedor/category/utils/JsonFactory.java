package com.evbedor.category.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's one Gson instance; a malformed text throws Gson's JsonSyntaxException.
 */
public class JsonFactory {
    public static final Gson gson = new Gson();

    /**
     * type may carry generics, e.g. a TypeToken's getType() for a list.
     */
    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
