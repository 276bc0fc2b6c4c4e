/*
 * Reads and writes values in a single private SharedPreferences file named share_data.
 */
package com.dranonia.yhzx.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取
 */
public class SPUtils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        // Going through getAll returns the stored value whatever its type, with the default used
        // only when the key is absent.
        Object value = preferences(context).getAll().get(key);
        return value != null ? value : defaultObject;
    }

    public static void put(Context context, String key, Object object) {
        // Every value is stored as its String.valueOf text, so a number put here reads back as a
        // String and null as "null".
        preferences(context).edit().putString(key, String.valueOf(object)).apply();
    }
}
