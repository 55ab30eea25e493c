/*
 * A thin layer over Android SharedPreferences that opens each named file through the application
 * context in private mode. Each getter returns the given default when the key is absent. Each save
 * or remove uses apply, so later reads see the new value at once while the disk write happens in
 * the background.
 */
package com.obladex.prometheus.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obladex.prometheus.app.PrometheusApplication;

/**
 * Reads and writes values in named preference files of the application. Every call names the file
 * first and then the key.
 */
public class SharedPreferencesUtils {

    /**
     * Created eagerly and holds no state; the file is looked up again on each call, and Android
     * caches the instance for each name.
     */
    private static final SharedPreferencesUtils sInstance = new SharedPreferencesUtils();

    public static SharedPreferencesUtils sharedInstance() {
        return sInstance;
    }

    private SharedPreferences get(String prefName) {
        // PrometheusApplication.getContext() must already be set, or every read and write fails.
        return PrometheusApplication.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public String getInfo(String prefName, String key, String defValue) {
        // If the key holds a value of another type, the platform throws ClassCastException instead
        // of returning the default.
        return get(prefName).getString(key, defValue);
    }

    public void saveInfo(String prefName, String key, String value) {
        get(prefName).edit().putString(key, value).apply();
    }

    public boolean getBoolean(String prefName, String key, boolean defValue) {
        return get(prefName).getBoolean(key, defValue);
    }

    public void saveBoolean(String prefName, String key, boolean value) {
        get(prefName).edit().putBoolean(key, value).apply();
    }

    public int getInt(String prefName, String key, int defValue) {
        return get(prefName).getInt(key, defValue);
    }

    public void saveInt(String prefName, String key, int value) {
        get(prefName).edit().putInt(key, value).apply();
    }

    public long getLong(String prefName, String key, long defValue) {
        return get(prefName).getLong(key, defValue);
    }

    public void saveLong(String prefName, String key, long value) {
        get(prefName).edit().putLong(key, value).apply();
    }

    public void removeByKey(String prefName, String key) {
        get(prefName).edit().remove(key).apply();
    }
}
