/*
 * Reads and writes strings in one private preferences file named by NAME, opening it through the
 * passed context on each call.
 */
package com.dratetix.passenger.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value settings in one preferences file.
 */
public class PrefUtils {
    private static final String NAME = "config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes to disk before it returns, unlike apply, so the value is stored once the
        // call ends, but the calling thread waits for the write.
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }
}
