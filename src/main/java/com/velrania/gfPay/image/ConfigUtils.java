package com.velrania.gfPay.image;

import android.content.Context;

/**
 * String settings kept in one SharedPreferences file.
 */
public class ConfigUtils {
    private static final String PREFS_NAME = "gfpay_config";

    /**
     * Returns null when the key was never stored.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
