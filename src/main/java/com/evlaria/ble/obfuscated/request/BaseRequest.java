/*
 * Shared base for the device requests. Each subclass names a characteristic UUID, fills payload
 * with the bytes to write, and sets acknowledged when its response arrives. isPending is the
 * inverse of acknowledged, so a request stays pending until a subclass override sets the flag,
 * because the base onResponse and onNotify do nothing. The JSON helpers wrap the name, the
 * subclass detail, or the payload text from Convertor.bytesToString.
 */
package com.evlaria.ble.obfuscated.request;

import com.evlaria.ble.util.Convertor;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
    /**
     * Only subclass onResponse overrides set this to true, and nothing here clears it again.
     */
    protected boolean acknowledged;
    protected byte[] payload;

    public abstract String getUuid();

    public String getName() {
        return null;
    }

    public int getTimeout() {
        return 3000;
    }

    public boolean isAcknowledged() {
        return this.acknowledged;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    // Returns 0 when the first response byte matches the key, otherwise 2.
    protected static byte checkHeader(byte[] response, byte key) {
        // An empty response gives 2; with key 5, the response {5, 1} gives 0 and {4} gives 2.
        return response.length > 0 && response[0] == key ? (byte) 0 : (byte) 2;
    }

    // Like checkHeader, but also requires the second response byte to match the sub key.
    protected static byte checkHeaderPair(byte[] response, byte key, byte subKey) {
        byte result = checkHeader(response, key);
        // A failed first byte is passed through unchanged; otherwise a second byte must exist and
        // equal subKey. With key 5 and subKey 9, {5, 9} gives 0 and {5} gives 2.
        return result != (byte) 0 ? result : (response.length > 1 && response[1] == subKey) ? result : (byte) 2;
    }

    public void onResponse(int status) {
    }

    public void onNotify(String characteristicUuid, byte[] value) {
    }

    public JSONObject toJsonName() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject toJson() {
        return null;
    }

    public JSONObject toJsonData() {
        JSONObject json = new JSONObject();
        try {
            json.put("data", Convertor.bytesToString(this.payload));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject getExtraJson() {
        return null;
    }

    public boolean isPending() {
        return !this.acknowledged;
    }

    public ByteValue getResponse() {
        return null;
    }
}
