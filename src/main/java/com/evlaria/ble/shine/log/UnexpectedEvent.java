package com.evlaria.ble.shine.log;

import org.json.JSONException;
import org.json.JSONObject;

public class UnexpectedEvent extends LogEvent {
    public String name;
    public int state;
    public long timestamp;
    public JSONObject value;

    /**
     * Only the first extra JSON object is kept. With none, value stays null.
     */
    public UnexpectedEvent(int state, String name, JSONObject... jSONObjectArr) {
        super("unexpected");
        this.timestamp = System.currentTimeMillis();
        this.state = state;
        this.name = name;
        if (jSONObjectArr != null && jSONObjectArr.length > 0) {
            this.value = jSONObjectArr[0];
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json;
        json = new JSONObject();
        try {
            String eventName = "unexpected";
            json.put("event", eventName);
            JSONObject value = new JSONObject();
            // Milliseconds become fractional seconds, e.g. 1500 ms becomes 1.5.
            value.put("timestamp", timestamp * 1.0 / 1000);
            value.put("state", state);
            String name = this.name;
            value.put("name", name);
            JSONObject value1 = this.value;
            // With a null value, JSONObject.put removes the key, so "value" is then absent.
            value.put("value", value1);
            String getName = "requestStarted";
            // The detail object is placed under the key "requestStarted", beside "event".
            json.put(getName, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
