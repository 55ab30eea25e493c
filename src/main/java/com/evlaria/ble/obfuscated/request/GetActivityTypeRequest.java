/*
 * Queries the device's activity type with a fixed payload and wraps the reply byte in an
 * ActivityType. buildPayload fills the inherited payload before sending. parseResponse validates
 * the header, reads byte 3, stores the result and sets acknowledged, and getResponse and toJson
 * then read that stored result.
 */
package com.evlaria.ble.obfuscated.request;

import com.evlaria.ble.setting.speedo.ActivityType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetActivityTypeRequest extends DeviceRequest {

    private ActivityTypeResult result;

    public void buildPayload() {
        // Byte 3 is never written, so it keeps the 0 that allocate fills in.
        ByteBuffer payloadBuff = ByteBuffer.allocate(4);
        payloadBuff.order(ByteOrder.LITTLE_ENDIAN);
        payloadBuff.put(0, (byte) 1);
        payloadBuff.put(1, (byte) 3);
        payloadBuff.put(2, (byte) 6);
        payload = payloadBuff.array();
    }

    @Override
    protected void parseResponse(String characteristicId, byte[] value) {
        ActivityTypeResult result = new ActivityTypeResult();
        // Status comes from checking the header against the pair 3 and 3, and parsing proceeds
        // only when it is 0.
        result.value = checkHeaderPair(value, (byte)3, (byte)3);
        if (result.value == 0) {
            // Byte 3 is read below, so a reply of three bytes or fewer gets status 1 and no
            // ActivityType.
            if (value.length < 4) {
                result.value = 1;
            } else {
                ByteBuffer byteBuffer = ByteBuffer.wrap(value);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                ActivityType activityType = new ActivityType(byteBuffer.get(3));
                result.activityType = activityType;
            }
        }
        this.result = result;
        acknowledged = true;
    }

    @Override
    public ByteValue getResponse() {
        return result;
    }

    @Override
    public JSONObject toJson() {
        // Builds on the base class JSON and falls back to a fresh object if the base returns null.
        JSONObject json = super.toJson();
        if (json == null) {
            json = new JSONObject();
        }
        try {
            // activityType stays null when the response reported an error
            if (result != null && result.activityType != null) {
                json.put("activityType", result.activityType.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getSequence() {
        return "3dda0002-957f-7d4a-34a6-74696673696d";
    }

    @Override
    public String getName() {
        return "GetActivityType";
    }

    public static class ActivityTypeResult extends ByteValue {
        public ActivityType activityType;
    }

}
