/*
 * Turns an ActivityType into a four-byte command whose last byte is that type's getValue, for the
 * shared characteristic UUID. setActivityType records the type for toJson and builds payload, so
 * payload stays unset until it is called. No timeout or response handling is defined in this
 * class.
 */
package com.evlaria.ble.obfuscated.request;

import com.evlaria.ble.setting.speedo.ActivityType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivityTypeRequest extends AbstractCommand {
    ActivityType activityType;

    @Override
    public String getName() {
        return "SetActivityType";
    }

    @Override
    public String getUuid() {
        return "3dda0002-957f-7d4a-34a6-74696673696d";
    }

    /**
     * A null activityType throws at getValue, after the field has already been stored.
     */
    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
        byte prefix = (byte) 2;
        byte command = (byte) 3;
        byte type = (byte) 6;
        byte subType = activityType.getValue();
        ByteBuffer buff = ByteBuffer.allocate(4);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        buff.put(0, prefix);
        buff.put(1, command);
        buff.put(2, type);
        buff.put(3, subType);
        this.payload = buff.array();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("activityType", this.activityType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
