/*
 * Encodes a goal as a six-byte request: prefix 2, opcode 5, then a four-byte little-endian field
 * derived from the goal. Calling setGoalValue stores the goal and rebuilds the payload in one
 * step, so it must run before the request is sent. toJson reports the raw, unshifted goal, and
 * onResponse marks the request acknowledged regardless of status.
 */
package com.evlaria.ble.obfuscated.request;

import com.evlaria.ble.util.Convertor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class SetGoal extends BaseRequest {

    private long goalValue;

    @Override
    public String getName() {
        return "setGoal";
    }

    @Override
    public String getUuid() {
        return "3dda0002-957f-7d4a-34a6-74696673696d";
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    public byte getOpcode() {
        return (byte) 5;
    }

    public void setGoalValue(long goalValue) {
        this.goalValue = goalValue;
        ByteBuffer byteBuffer = ByteBuffer.allocate(6);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(0, (byte) 2);
        byteBuffer.put(1, getOpcode());
        // The goal is shifted left eight bits before conversion, so 1000 becomes 256000. putInt at
        // index 2 then fills bytes 2 to 5, least significant byte first.
        byteBuffer.putInt(2, Convertor.unsignedIntFromLong(goalValue << 8));
        this.payload = byteBuffer.array();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("goalValue", this.goalValue);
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
