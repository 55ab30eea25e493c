/*
 * Encodes removal of one user event as a four-byte request: 2, 11, 49, then the event's id byte.
 * setEventNumber stores the event and rebuilds the payload at once, so it must be called before
 * sending. toJson puts the enum value itself under the key eventMember, and onResponse sets
 * acknowledged regardless of status.
 */
package com.evlaria.ble.obfuscated.request;

import com.evlaria.ble.setting.flashlink.CustomModeEnum;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class UnmapEvent extends BaseRequest {

    private CustomModeEnum.UserEventNumber eventNumber;

    @Override
    public String getName() {
        return "unmapEvent";
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public String getUuid() {
        return "3dda0002-957f-7d4a-34a6-74696673696d";
    }

    public void setEventNumber(CustomModeEnum.UserEventNumber eventNumber) {
        this.eventNumber = eventNumber;
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(0, (byte) 2);
        byteBuffer.put(1, (byte) 11);
        byteBuffer.put(2, (byte) 49);
        // A null event number throws NullPointerException here, after the field has been set but
        // before the payload is replaced, so the previous payload stays in place.
        byteBuffer.put(3, eventNumber.getId());
        this.payload = byteBuffer.array();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventMember", this.eventNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onResponse(int status) {
        this.acknowledged = true;
    }
}
