/*
 * Stores and reads settings in the app context's private "setting" preferences. The runtime type
 * of the value or default decides which typed put or get call is used. getInstance hands out one
 * shared object, made on its first call. Each call looks the preferences up again, and saveParam
 * writes them asynchronously through apply.
 */
package com.bellebex.mei_utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按值的类型读写 "setting" 配置(String/Integer/Long/Float/Boolean)
 */
public class PreferencesUtil {
    private static PreferencesUtil instance;

    public static synchronized PreferencesUtil getInstance() {
        if (instance == null) {
            instance = new PreferencesUtil();
        }
        return instance;
    }

    private SharedPreferences sp() {
        return MyApp.Companion.getAppContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public void saveParam(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any other type is stored as its String.valueOf text, null included, so a null value
            // becomes the string "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * 返回值的类型与 defaultValue 相同
     */
    public Object getParam(String key, Object defaultValue) {
        SharedPreferences sp = sp();
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // A String or any other default reads the key as a string. The default's type must match
        // the type the key was saved with, because SharedPreferences throws ClassCastException on
        // a mismatch.
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }
}
