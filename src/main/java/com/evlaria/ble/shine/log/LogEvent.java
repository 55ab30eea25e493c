package com.evlaria.ble.shine.log;

import org.json.JSONException;
import org.json.JSONObject;

public class LogEvent {
    protected String eventName;

    public LogEvent(String str) {
        this.eventName = str;
    }

    /**
     * The base form has only the "event" key. On a JSON error the partly filled object is
     * returned, never null.
     */
    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            String str = this.eventName;
            jSONObject.put("event", str);
            return jSONObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return jSONObject;
        }
    }
}
