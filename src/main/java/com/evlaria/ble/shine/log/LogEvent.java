/*
 * Base log event that carries only a name; toJson returns an object with an event key, even if the
 * put fails.
 */
package com.evlaria.ble.shine.log;

import org.json.JSONException;
import org.json.JSONObject;

public class LogEvent {
    protected String eventName;

    public LogEvent(String eventName) {
        this.eventName = eventName;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", this.eventName);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return json;
        }
    }
}
