/*
 * Log event named unexpected that records a state, a name, its creation time and an optional JSON
 * value, and writes them inside one nested object.
 */
package com.evlaria.ble.shine.log;

import org.json.JSONException;
import org.json.JSONObject;

public class UnexpectedEvent extends LogEvent {
    public String name;
    public int state;
    public long timestamp;
    public JSONObject value;

    public UnexpectedEvent(int state, String name, JSONObject... values) {
        super("unexpected");
        this.timestamp = System.currentTimeMillis();
        this.state = state;
        this.name = name;
        // Only the first vararg is kept; passing none leaves value null.
        if (values != null && values.length > 0) {
            this.value = values[0];
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", this.eventName);
            JSONObject value = new JSONObject();
            // Turns milliseconds into fractional seconds, e.g. 1500 becomes 1.5.
            value.put("timestamp", timestamp * 1.0 / 1000);
            value.put("state", state);
            value.put("name", this.name);
            value.put("value", this.value);
            json.put("requestStarted", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
