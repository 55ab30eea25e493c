/*
 * Caches per-device settings in the "device_cache" shared preferences, with keys built from a
 * prefix plus the device serial number. It stores whether triple tap is mapped to activity
 * tagging, and a Button serialised as JSON with Gson. Reading a missing or unreadable Button falls
 * back to Button.getDefault for that serial.
 */
package com.obladex.prometheus.service;

import com.google.gson.Gson;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.link.model.Button;

public class DeviceCacheManager {
    private static volatile DeviceCacheManager sInstance;

    private static final String PREF_NAME = "device_cache";
    private static final String PREF_KEY_PREFIX_IS_TRIPLE_TAP_MAPPED_TO_ACTIVITY_TAGGING = "is_triple_tap_mapped_to_activity_tagging_";
    private static final String PREF_KEY_PREFIX_BUTTON = "button_";

    private Gson mGson = PrometheusUtils.gson;

    public static DeviceCacheManager getInstance() {
        if (sInstance == null) {
            synchronized (DeviceCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new DeviceCacheManager();
                }
            }
        }

        return sInstance;
    }

    private DeviceCacheManager() {

    }

    public void setTripleTapMappedToActivityTagging(String deviceSerialNumber, boolean isTripleTapMappedToActivityTagging) {
        SharedPreferencesUtils.sharedInstance().saveBoolean(PREF_NAME, PREF_KEY_PREFIX_IS_TRIPLE_TAP_MAPPED_TO_ACTIVITY_TAGGING + deviceSerialNumber, isTripleTapMappedToActivityTagging);
    }

    public boolean isTripleTapMappedToActivityTagging(String deviceSerialNumber) {
        // A serial with nothing saved reads as true, so triple tap counts as mapped until it is
        // set otherwise.
        return SharedPreferencesUtils.sharedInstance().getBoolean(PREF_NAME, PREF_KEY_PREFIX_IS_TRIPLE_TAP_MAPPED_TO_ACTIVITY_TAGGING + deviceSerialNumber, true);
    }

    public Button getButton(String serialNumber) {
        String key = PREF_KEY_PREFIX_BUTTON + serialNumber;
        String infoJson = SharedPreferencesUtils.sharedInstance().getInfo(PREF_NAME, key, null);
        Button button;
        try {
            // Gson returns null for a null string, which is what getInfo yields when nothing is
            // saved, while malformed JSON throws. Both cases end with the default Button for this
            // serial.
            button = mGson.fromJson(infoJson, Button.class);
        } catch (Exception e) {
            button = Button.getDefault(serialNumber);
        }
        if (button == null) {
            button = Button.getDefault(serialNumber);
        }
        return button;
    }

    public void saveButton(String serialNumber, Button button) {
        String key = PREF_KEY_PREFIX_BUTTON + serialNumber;
        // Overwrites any earlier JSON for this serial under the same key that getButton reads.
        SharedPreferencesUtils.sharedInstance().saveInfo(PREF_NAME, key, mGson.toJson(button));
    }
}
