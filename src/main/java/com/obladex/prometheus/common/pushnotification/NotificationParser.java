package com.obladex.prometheus.common.pushnotification;

import android.content.Intent;

import com.obladex.prometheus.common.utils.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the push message the push service hands over as JSON in the intent's "com.parse.Data"
 * extra: {"alert": text, "title", "category", "type", "uid", "handle", "avatar", "url"}.
 */
public class NotificationParser {

    private static final String TAG = "NotificationParser";
    private static final String EXTRA_DATA = "com.parse.Data";

    /**
     * Null when the intent carries no message or the message is not JSON.
     */
    public static NotificationModel parseIntent(Intent intent) {
        String data = intent.getStringExtra(EXTRA_DATA);
        if (data == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            return new NotificationModel(json.optInt("category"), json.optInt("type"),
                    optString(json, "title"), optString(json, "alert"), optString(json, "uid"),
                    optString(json, "handle"), optString(json, "avatar"), optString(json, "url"));
        } catch (JSONException e) {
            MLog.w(TAG, "Not a push message: " + data);
            return null;
        }
    }

    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
