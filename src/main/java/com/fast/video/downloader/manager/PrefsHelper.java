/*
 * Static helpers read and write single boolean, int or string values in SharedPreferences. Each
 * key lives in its own private preferences file named "mb" plus the key, opened through
 * App.context, which must be set before any call. The lazily created singleton holds no state, so
 * getInstance() calls end up in the same static methods.
 */
package com.fast.video.downloader.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    private PrefsHelper() {
    }

    private static PrefsHelper instance = null;

    public static synchronized PrefsHelper getInstance() {
        if (instance == null) {
            instance = new PrefsHelper();
        }
        return instance;
    }

    @SuppressLint("InlinedApi")
    private static SharedPreferences getPreferences(String key) {
        // For example, the key "intro_shown" is stored in the file "mbintro_shown".
        return App.context.getSharedPreferences("mb" + key, Context.MODE_PRIVATE);
    }

    /**
     * defaultValue is unboxed, so it must not be null.
     */
    public static boolean getBoolean(String key, Boolean defaultValue) {
        return getPreferences(key).getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = getPreferences(key).edit();
        // clear empties the whole file, which holds only this key, so at most the key's old value
        // is dropped before the new one is written.
        editor.clear();
        editor.putBoolean(key, value);
        // commit writes to disk synchronously before the method returns.
        editor.commit();
        editor.apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences(key).getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPreferences(key).edit();
        editor.clear();
        editor.putInt(key, value);
        editor.commit();
        editor.apply();
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences(key).getString(key, defaultValue);
    }
}
