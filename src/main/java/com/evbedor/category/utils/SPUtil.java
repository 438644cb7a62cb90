/*
 * Every call reopens the keke_config preferences through the application context. get chooses the
 * typed getter by defValue's class, and put chooses the typed setter by value's class and commits.
 * The named getters and setters all route through these two.
 */
package com.evbedor.category.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evbedor.category.KekeApplication;

/**
 * Static wrapper of the app's shared preferences; the stored type follows the value's class.
 */
public class SPUtil {
    private static final String FILE_NAME = "keke_config";

    private static SharedPreferences prefs() {
        return KekeApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defValue) {
        SharedPreferences sp = prefs();
        Object value;
        // The default's class decides the getter, so a null or String default reads a string;
        // SharedPreferences throws ClassCastException when the key holds another type.
        if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float) defValue);
        } else {
            value = sp.getString(key, (String) defValue);
        }
        return (T) value;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other classes are stored as their toString() text, e.g. a Double 2.5 becomes "2.5",
            // which getString must then read back.
            editor.putString(key, value == null ? null : value.toString());
        }
        // commit writes to disk before returning, so the value is stored once put returns; the
        // calling thread waits for that write.
        editor.commit();
    }

    public static String getString(String key, String defValue) {
        return get(key, defValue);
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    /**
     * The boolean default is boxed to Boolean, which selects getBoolean in get.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return get(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public static int getInt(String key, int defValue) {
        return get(key, defValue);
    }
}
